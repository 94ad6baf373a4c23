package com.bratebex.fatekaleidliner.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server to clients: spawn a vanilla particle burst at an impact point.
 *
 * x, y, z is the impact position; nx, ny, nz is the surface normal there.
 */
public record ImpactVfxPayload(
        double x, double y, double z,
        double nx, double ny, double nz
) implements CustomPacketPayload {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "impact_vfx");
    public static final CustomPacketPayload.Type<ImpactVfxPayload> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * Six doubles, 48 bytes in total. The codec order must match the record's constructor order,
     * because ImpactVfxPayload::new takes the values by position.
     */
    public static final StreamCodec<FriendlyByteBuf, ImpactVfxPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, ImpactVfxPayload::x,
            ByteBufCodecs.DOUBLE, ImpactVfxPayload::y,
            ByteBufCodecs.DOUBLE, ImpactVfxPayload::z,
            ByteBufCodecs.DOUBLE, ImpactVfxPayload::nx,
            ByteBufCodecs.DOUBLE, ImpactVfxPayload::ny,
            ByteBufCodecs.DOUBLE, ImpactVfxPayload::nz,
            ImpactVfxPayload::new
    );

    @Override
    public CustomPacketPayload.Type<ImpactVfxPayload> type() {
        return TYPE;
    }
}
