/*
 * A field-less client-to-server message whose arrival alone is the request. StreamCodec.unit
 * writes no bytes and decodes to the single instance created here, so only the payload type
 * carries meaning.
 */
package com.bratebex.fatekaleidliner.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to server: request to fire from the wand held in the main hand. */
public record FireBladePayload() implements CustomPacketPayload {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "fire_blade");
    public static final CustomPacketPayload.Type<FireBladePayload> TYPE = new CustomPacketPayload.Type<>(ID);

    /**
     * On encode the value is compared with this instance; every FireBladePayload equals it because
     * the record has no fields.
     */
    public static final StreamCodec<FriendlyByteBuf, FireBladePayload> STREAM_CODEC =
            StreamCodec.unit(new FireBladePayload());

    @Override
    public CustomPacketPayload.Type<FireBladePayload> type() {
        return TYPE;
    }
}
