// Plain stand-in for NeoForge's PayloadRegistrar (written from the mod's calls alone).
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PayloadNetwork;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers play-phase payloads of one channel version with their codec and handler. */
public class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /** A payload the client sends and the server handles. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        PayloadNetwork.register(PayloadNetwork.Flow.SERVERBOUND, version, type, codec, handler);
        return this;
    }

    /** A payload the server sends and the client handles. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        PayloadNetwork.register(PayloadNetwork.Flow.CLIENTBOUND, version, type, codec, handler);
        return this;
    }
}
