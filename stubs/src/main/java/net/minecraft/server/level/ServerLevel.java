// Plain stand-in for Minecraft's ServerLevel (written from the mod's calls alone).
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * A level run by the server. Each tick advances the game time, ticks the other entities, then the
 * players, drops removed entities, keeps the chunks around players loaded and posts
 * StartTracking/StopTracking as entities come within or leave a player's tracking range.
 */
public class ServerLevel extends Level {
    /** Chunks loaded around each player, in chunks from the player's chunk (the game's view distance, 8). */
    private static final int LOAD_RADIUS = 8;
    /** Distance within which a player's client sees (tracks) an entity. */
    private static final double TRACKING_RANGE = 128.0;

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage;
    private final Map<ServerPlayer, Set<Entity>> tracked = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder, server.registryAccess());
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public List<ServerPlayer> players() { return players; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public Iterable<Entity> getAllEntities() { return new ArrayList<>(entityList()); }

    public Entity getEntity(UUID id) {
        for (Entity e : entityList()) if (!e.isRemoved() && e.getUUID().equals(id)) return e;
        return null;
    }

    /** Puts a player into this level (as an entity and a player) and loads the chunks around it. */
    public void addNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        addFreshEntity(player);
        loadAround(player);
    }

    /** Takes a player out of this level; every tracking pair it is part of ends with StopTracking. */
    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        for (Entity target : tracked.getOrDefault(player, Set.of())) NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, target));
        tracked.remove(player);
        tracked.forEach((viewer, targets) -> {
            if (targets.remove(player)) NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking(viewer, player));
        });
        if (!player.isRemoved()) player.discard();
        removeRemovedEntities();
    }

    public void tick() {
        tickTime();
        for (Entity e : new ArrayList<>(entityList())) {
            if (!(e instanceof ServerPlayer)) tickEntity(e);
        }
        for (ServerPlayer player : new ArrayList<>(players)) tickEntity(player);
        removeRemovedEntities();
        for (ServerPlayer player : players) loadAround(player);
        updateTracking();
    }

    /** One entity tick as Entity expects it: remember the old position, count the tick, tick. */
    private static void tickEntity(Entity e) {
        if (e.isRemoved()) return;
        e.setOldPosAndRot();
        e.tickCount++;
        e.tick();
    }

    private void loadAround(ServerPlayer player) {
        BlockPos at = BlockPos.containing(player.getX(), player.getY(), player.getZ());
        for (int dx = -LOAD_RADIUS; dx <= LOAD_RADIUS; dx++)
            for (int dz = -LOAD_RADIUS; dz <= LOAD_RADIUS; dz++) getChunk((at.getX() >> 4) + dx, (at.getZ() >> 4) + dz);
    }

    private void updateTracking() {
        for (ServerPlayer viewer : new ArrayList<>(players)) {
            Set<Entity> now = new HashSet<>();
            for (Entity e : entityList()) {
                if (e != viewer && !e.isRemoved() && e.distanceToSqr(viewer) <= TRACKING_RANGE * TRACKING_RANGE) now.add(e);
            }
            Set<Entity> before = tracked.computeIfAbsent(viewer, v -> new HashSet<>());
            for (Entity e : new ArrayList<>(before)) {
                if (!now.contains(e)) {
                    before.remove(e);
                    NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking(viewer, e));
                }
            }
            for (Entity e : now) {
                if (before.add(e)) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(viewer, e));
            }
        }
    }
}
