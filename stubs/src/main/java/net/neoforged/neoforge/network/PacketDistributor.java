// Plain stand-in for NeoForge's PacketDistributor (written from the mod's calls alone).
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

/** Sends payloads to the server or to chosen players (see {@link PayloadNetwork} for delivery). */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        PayloadNetwork.sendToServer(payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadNetwork.sendToPlayer(player, payload);
    }

    /** To every player whose client tracks the entity, and to the entity itself if it is a player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        if (!(entity.level() instanceof ServerLevel level))
            throw new IllegalStateException("Cannot send clientbound payloads from the client");
        for (ServerPlayer player : level.players()) {
            if (player == entity || PayloadNetwork.isTracking(player, entity)) PayloadNetwork.sendToPlayer(player, payload);
        }
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload) {
        for (ServerPlayer player : level.players()) PayloadNetwork.sendToPlayer(player, payload);
    }

    /** To every player of the level within radius of the point, except the excluded one. */
    public static void sendToPlayersNear(ServerLevel level, @Nullable ServerPlayer excluded,
                                         double x, double y, double z, double radius, CustomPacketPayload payload) {
        for (ServerPlayer player : level.players()) {
            if (player == excluded) continue;
            double dx = player.getX() - x, dy = player.getY() - y, dz = player.getZ() - z;
            if (dx * dx + dy * dy + dz * dz < radius * radius) PayloadNetwork.sendToPlayer(player, payload);
        }
    }
}
