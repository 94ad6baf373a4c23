/*
 * Sends beam paths from server to client and keeps the latest one per owner on the client. Each
 * Beam payload carries a path, an age, an active flag and an occlusion profile. The handler
 * removes the owner's entry for an inactive beam and stores valid active ones with the game time
 * they arrived. current and get then serve only beams from the asking level received within the
 * last 10 ticks, and clear empties the store.
 */
package com.bratebex.fatekaleidliner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = FateKaleidLiner.MOD_ID, bus = EventBusSubscriber.Bus.MOD)
public final class CannonBeamSync {

    public record Beam(UUID owner, Vec3 origin, Vec3 eye, Vec3 direction, double length,
                       int age, boolean active, CannonBeamOcclusion.Profile profile) implements CustomPacketPayload {
        public static final Type<Beam> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath(FateKaleidLiner.MOD_ID, "cannon_path_r13"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Beam> CODEC = StreamCodec.of(Beam::write, Beam::read);

        private static void write(RegistryFriendlyByteBuf buf, Beam data) {
            buf.writeUUID(data.owner); buf.writeVec3(data.origin); buf.writeVec3(data.eye);
            buf.writeVec3(data.direction); buf.writeDouble(data.length); buf.writeVarInt(data.age); buf.writeBoolean(data.active);
            // Stops are written only for a profile that is not open, so an open profile costs a
            // single boolean.
            boolean masked = !data.profile.open(); buf.writeBoolean(masked);
            // Each stop travels in 16 bits and is read back unsigned, so it arrives as a value
            // from 0 to 65535.
            if (masked) for (int stop : data.profile.stops()) buf.writeShort(stop);
        }

        private static Beam read(RegistryFriendlyByteBuf buf) {
            UUID owner = buf.readUUID();
            Vec3 origin = buf.readVec3(); Vec3 eye = buf.readVec3();
            Vec3 direction = buf.readVec3(); double length = buf.readDouble();
            int age = buf.readVarInt(); boolean active = buf.readBoolean();
            CannonBeamOcclusion.Profile profile = CannonBeamOcclusion.OPEN;
            if (buf.readBoolean()) {
                List<Integer> stops = new ArrayList<>();
                // Reads exactly CELLS.size() stops, so the writer's stops() must have that many
                // entries or the rest of the stream is misread.
                for (int i = 0; i < CannonBeamOcclusion.CELLS.size(); i++) stops.add(buf.readUnsignedShort());
                profile = new CannonBeamOcclusion.Profile(stops);
            }
            return new Beam(owner, origin, eye, direction, length, age, active, profile);
        }

        @Override public Type<Beam> type() { return TYPE; }
        public CannonBeamPath path() { return new CannonBeamPath(origin, eye, direction, length); }

        public Vec3 nearestCore(Vec3 listener) { return profile.nearestCore(path(), listener); }

        /**
         * Rejects non-finite vectors, lengths outside [0, MAX_LENGTH], and directions whose
         * squared length is not within 0.001 of 1.
         */
        private boolean valid() {
            return finite(origin) && finite(eye) && finite(direction) && Double.isFinite(length)
                && length >= 0 && length <= CannonBeamPath.MAX_LENGTH && Math.abs(direction.lengthSqr() - 1) < 1e-3;
        }

        private static boolean finite(Vec3 p) {
            return Double.isFinite(p.x) && Double.isFinite(p.y) && Double.isFinite(p.z);
        }
    }

    private CannonBeamSync() {}

    /**
     * Keyed by owner, so a new beam replaces that owner's previous one.
     */
    private static final Map<UUID, Received> CLIENT_BEAMS = new HashMap<>();

    private record Received(Beam data, Level level, long received) {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("cannon-r13").playToClient(Beam.TYPE, Beam.CODEC, (Beam data, IPayloadContext context) -> {
            // Packets arriving outside a client-side level are ignored.
            Level level = context.player().level(); if (!level.isClientSide()) return;
            // An inactive packet ends the owner's beam, while an active one failing valid() is
            // dropped and leaves any stored beam in place.
            if (!data.active) CLIENT_BEAMS.remove(data.owner);
            else if (data.valid()) CLIENT_BEAMS.put(data.owner, new Received(data, level, level.getGameTime()));
        });
    }

    // Drops beams from other levels or older than 10 ticks.
    public static List<Beam> current(Level level) {
        // Entries whose received time is ahead of the current game time are dropped too, e.g. one
        // received at 500 when the level reads 400.
        CLIENT_BEAMS.values().removeIf(r -> r.level != level
            || level.getGameTime() - r.received > 10 || level.getGameTime() < r.received);
        List<Beam> result = new ArrayList<>();
        CLIENT_BEAMS.values().forEach(r -> result.add(r.data));
        return result;
    }

    public static Beam get(Level level, UUID owner) {
        // Same freshness rule as current, but stale entries are not removed; returns null when no
        // fresh beam exists for the owner.
        Received value = CLIENT_BEAMS.get(owner);
        return value != null && value.level == level
            && level.getGameTime() - value.received <= 10 && level.getGameTime() >= value.received
            ? value.data : null;
    }

    public static void clear() { CLIENT_BEAMS.clear(); }
}
