/*
 * A network payload carrying a single card index, encoded as a VarInt, under the
 * fatekaleidliner:transform_request type id.
 */
package com.bratebex.fatekaleidliner.classcard;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client request to transform with the class card at the given index.
 */
public record TransformRequestPayload(int cardIndex) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TransformRequestPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "transform_request"));

    /**
     * composite writes the field read through cardIndex and rebuilds the record with its
     * constructor; VarInt stores indices 0 to 127 in one byte, and any negative index in five.
     */
    public static final StreamCodec<FriendlyByteBuf, TransformRequestPayload> STREAM_CODEC =
        StreamCodec.composite(ByteBufCodecs.VAR_INT, TransformRequestPayload::cardIndex, TransformRequestPayload::new);

    /**
     * The network layer uses this type to pick the codec registered for transform_request.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
