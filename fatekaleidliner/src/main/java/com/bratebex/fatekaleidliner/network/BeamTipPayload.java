/*
 * A client-to-server message holding a charge ratio and a 3D point. The codec flattens the point
 * into three doubles and rebuilds it with fromComponents on read, so the record needs no Vec3
 * codec.
 */
package com.bratebex.fatekaleidliner.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Client -> server: the charge ratio and the blade tip position the client resolved locally.
 * The tip is sent as three doubles.
 */
public record BeamTipPayload(float charge, Vec3 tip) implements CustomPacketPayload {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "beam_tip");
    public static final CustomPacketPayload.Type<BeamTipPayload> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * The wire order is charge, x, y, z, and decoding reads them in that same order, so reordering
     * these lines changes the format; each payload is 4 + 3×8 = 28 bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, BeamTipPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.FLOAT, BeamTipPayload::charge,
                    ByteBufCodecs.DOUBLE, p -> p.tip().x,
                    ByteBufCodecs.DOUBLE, p -> p.tip().y,
                    ByteBufCodecs.DOUBLE, p -> p.tip().z,
                    BeamTipPayload::fromComponents);

    private static BeamTipPayload fromComponents(float charge, double x, double y, double z) {
        return new BeamTipPayload(charge, new Vec3(x, y, z));
    }

    @Override
    public CustomPacketPayload.Type<BeamTipPayload> type() {
        return TYPE;
    }
}
