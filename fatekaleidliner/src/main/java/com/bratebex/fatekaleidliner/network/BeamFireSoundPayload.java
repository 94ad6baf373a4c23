/*
 * A server-to-client message carrying only the shooter's entity id. ID and TYPE name the channel,
 * STREAM_CODEC writes and reads the single field, and type() returns TYPE so the registrar can
 * route the payload to its handler.
 */
package com.bratebex.fatekaleidliner.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 서버 → 근처 클라에 "발사됐으니 발사음을 재생하라" 신호.
 *
 * shooterId 는 발사자의 entity id.
 */
public record BeamFireSoundPayload(int shooterId) implements CustomPacketPayload {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "beam_fire_sound");
    public static final CustomPacketPayload.Type<BeamFireSoundPayload> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * VAR_INT uses fewer bytes for small values; ids below 128 take one byte.
     */
    public static final StreamCodec<FriendlyByteBuf, BeamFireSoundPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, BeamFireSoundPayload::shooterId,
                    BeamFireSoundPayload::new);

    @Override
    public CustomPacketPayload.Type<BeamFireSoundPayload> type() {
        return TYPE;
    }
}
