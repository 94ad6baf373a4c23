/*
 * Passes reachable item stacks through HeartItem.clean. tick always covers each online player's
 * inventory, ender chest, carried stack and open menu slots. Then, every 20 overworld ticks or
 * whenever expired is set, it walks block-entity containers in tracked chunks, and in the full
 * case every container entity too. Chunk load and unload events keep two per-level sets: all
 * loaded chunks, and those loaded since the last scan.
 */
package com.bratebex.fatekaleidliner.assassinheart;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.ContainerEntity;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;

@EventBusSubscriber(modid = "fatekaleidliner")
public final class HeartExpiry {
    /**
     * Weak keys at both levels let unloaded levels and chunks be collected even if no unload event
     * removed them.
     */
    private static final Map<ServerLevel, Set<LevelChunk>> CHUNKS = new WeakHashMap<>();
    private static final Map<ServerLevel, Set<LevelChunk>> NEW_CHUNKS = new WeakHashMap<>();

    @SubscribeEvent
    public static void load(ChunkEvent.Load e) {
        if (e.getLevel() instanceof ServerLevel level && e.getChunk() instanceof LevelChunk chunk) {
            CHUNKS.computeIfAbsent(level, ignored -> Collections.newSetFromMap(new WeakHashMap<>())).add(chunk);
            NEW_CHUNKS.computeIfAbsent(level, ignored -> Collections.newSetFromMap(new WeakHashMap<>())).add(chunk);
        }
    }

    @SubscribeEvent
    public static void unload(ChunkEvent.Unload e) {
        if (e.getLevel() instanceof ServerLevel level) {
            if (CHUNKS.containsKey(level)) CHUNKS.get(level).remove(e.getChunk());
            if (NEW_CHUNKS.containsKey(level)) NEW_CHUNKS.get(level).remove(e.getChunk());
        }
    }

    static void clear() {
        CHUNKS.clear();
        NEW_CHUNKS.clear();
    }

    // Containers with an ungenerated loot table are skipped
    private static void clean(Container c, ServerLevel level) {
        if (c instanceof RandomizableContainer loot && loot.getLootTable() != null) return;
        if (c instanceof ContainerEntity loot && loot.getLootTable() != null) return;
        boolean changed = false;
        for (int i = 0; i < c.getContainerSize(); i++) changed |= HeartItem.clean(c.getItem(i), level);
        // The container is only marked changed when some stack actually changed.
        if (changed) c.setChanged();
    }

    static void tick(MinecraftServer server, boolean expired) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            clean(p.getInventory(), p.serverLevel());
            clean(p.getEnderChestInventory(), p.serverLevel());
            HeartItem.clean(p.containerMenu.getCarried(), p.serverLevel());
            // Menu slots get setChanged individually whenever clean reports a change.
            for (Slot slot : p.containerMenu.slots) if (HeartItem.clean(slot.getItem(), p.serverLevel())) slot.setChanged();
        }
        // Example: game time 40 continues to the chunk scan, 41 returns after the player pass.
        if (!expired && server.overworld().getGameTime() % 20 != 0) return;
        // Full scan while expired or active, otherwise only chunks loaded since the last scan
        var scan = (expired || HeartLedger.get(server).active()) ? CHUNKS : NEW_CHUNKS;
        scan.forEach((level, chunks) -> {
            for (LevelChunk chunk : chunks) for (BlockEntity be : chunk.getBlockEntities().values()) if (be instanceof Container c) clean(c, level);
            // Entities are only walked in the full case.
            if (expired || HeartLedger.get(server).active()) for (Entity e : level.getAllEntities()) if (e instanceof Container c) clean(c, level);
        });
        // Cleared after every scan, full or partial, so the next partial pass sees only chunks
        // loaded after this one.
        NEW_CHUNKS.clear();
    }
}
