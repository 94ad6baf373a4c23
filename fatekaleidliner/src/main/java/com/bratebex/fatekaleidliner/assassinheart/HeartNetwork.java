/*
 * Registers two payloads under registrar version "heart-1". Input travels from client to server
 * carrying an action code, and Visual travels from server to client carrying two int ids, a phase,
 * a start tick and a point. Both handlers defer through enqueueWork before calling
 * HeartServer.input or HeartClient.receive. The constant groups give the Input action codes and
 * the Visual phase codes, which travel as bare ints.
 */
package com.bratebex.fatekaleidliner.assassinheart;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "fatekaleidliner", bus = EventBusSubscriber.Bus.MOD)
public final class HeartNetwork {
    /**
     * Input action codes. Decoding accepts any int, so interpreting it is left to
     * HeartServer.input.
     */
    public static final int HOLD = 0, RELEASE = 1, CANCEL = 2, CRUSH = 3;
    /**
     * Visual phase codes, read by HeartClient.receive.
     */
    public static final int CHARGING = 0, ARM = 1, HIT = 2, CRUSHED = 3, STOP = 4;

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("fatekaleidliner", path); }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent e) {
        PayloadRegistrar r = e.registrar("heart-1");
        // enqueueWork moves the call onto the main thread; a sender that is not a ServerPlayer is
        // ignored.
        r.playToServer(Input.TYPE, Input.CODEC, (p, c) -> c.enqueueWork(() -> { if (c.player() instanceof ServerPlayer sp) HeartServer.input(sp, p.action()); }));
        r.playToClient(Visual.TYPE, Visual.CODEC, (p, c) -> c.enqueueWork(() -> HeartClient.receive(p)));
    }

    public record Input(int action) implements CustomPacketPayload {
        public static final Type<Input> TYPE = new Type<>(id("heart_input"));
        /**
         * A single varint, so small action codes take one byte.
         */
        public static final StreamCodec<FriendlyByteBuf, Input> CODEC = StreamCodec.of((b, p) -> b.writeVarInt(p.action), b -> new Input(b.readVarInt()));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Visual(int owner, int target, int phase, long started, Vec3 point) implements CustomPacketPayload {
        public static final Type<Visual> TYPE = new Type<>(id("heart_visual"));
        /**
         * The writer and reader must keep the same field order: three varints, one long, then x, y
         * and z as full doubles.
         */
        public static final StreamCodec<FriendlyByteBuf, Visual> CODEC = StreamCodec.of((b, p) -> { b.writeVarInt(p.owner); b.writeVarInt(p.target); b.writeVarInt(p.phase); b.writeLong(p.started); b.writeDouble(p.point.x); b.writeDouble(p.point.y); b.writeDouble(p.point.z); }, b -> new Visual(b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readLong(), new Vec3(b.readDouble(), b.readDouble(), b.readDouble())));
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
