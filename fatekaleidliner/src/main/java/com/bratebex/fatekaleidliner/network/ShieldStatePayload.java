/*
 * A client-to-server message carrying one boolean, whether the shield is on, written as a single
 * byte by the BOOL codec. ID names the channel, TYPE wraps it for registration, and type() returns
 * TYPE so the received bytes are decoded with STREAM_CODEC.
 */
package com.bratebex.fatekaleidliner.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to server: report whether the local player's shield is active. */
public record ShieldStatePayload(boolean active) implements CustomPacketPayload {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "shield_state");
    public static final CustomPacketPayload.Type<ShieldStatePayload> TYPE = new CustomPacketPayload.Type<>(ID);

    public static final StreamCodec<FriendlyByteBuf, ShieldStatePayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, ShieldStatePayload::active, ShieldStatePayload::new);

    @Override
    public CustomPacketPayload.Type<ShieldStatePayload> type() {
        return TYPE;
    }
}
