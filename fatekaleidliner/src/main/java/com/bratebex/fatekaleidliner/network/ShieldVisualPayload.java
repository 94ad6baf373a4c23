/*
 * A server-to-client message naming an entity by numeric id together with an on/off flag. The
 * codec writes the id as a variable-length int and then the flag as one byte, and decodes them in
 * that order into a new record; type() returns TYPE for routing.
 */
package com.bratebex.fatekaleidliner.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server to clients: toggle the shield visual on the given player. */
public record ShieldVisualPayload(int entityId, boolean active) implements CustomPacketPayload {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "shield_visual");
    public static final CustomPacketPayload.Type<ShieldVisualPayload> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * The wire order is entityId then active, and both ends must keep it.
     */
    public static final StreamCodec<FriendlyByteBuf, ShieldVisualPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ShieldVisualPayload::entityId,
            ByteBufCodecs.BOOL, ShieldVisualPayload::active,
            ShieldVisualPayload::new
    );

    @Override
    public CustomPacketPayload.Type<ShieldVisualPayload> type() {
        return TYPE;
    }
}
