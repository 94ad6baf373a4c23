/*
 * Persists, in the overworld's saved data, a map from heart token to Link, which holds the owner,
 * the target, a dimension name and an expiry tick. issue mints random tokens, lookup and consume
 * resolve and remove them, and expire purges entries by HeartRules. Every mutation that changes
 * the map calls setDirty so the change is written on the next save. load keeps only entries that
 * carry all three UUIDs.
 */
package com.bratebex.fatekaleidliner.assassinheart;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Keeps the link behind each issued heart token. */
public final class HeartLedger extends SavedData {
    /**
     * expires is a game-time tick checked with HeartRules.expired, and dimension is held as a
     * plain string.
     */
    public record Link(UUID owner, UUID target, String dimension, long expires) {}
    private final Map<UUID, Link> links = new HashMap<>();

    public static HeartLedger get(MinecraftServer server) {
        // Always uses overworld storage, so every dimension shares one ledger. The first call
        // creates an empty one.
        return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(HeartLedger::new, HeartLedger::load), "fatekaleidliner_hearts");
    }

    private static HeartLedger load(CompoundTag nbt, HolderLookup.Provider registries) {
        HeartLedger data = new HeartLedger();
        ListTag list = nbt.getList("links", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            // Entries missing any of the three UUIDs are skipped, so a damaged record is dropped
            // on the next save.
            if (t.hasUUID("token") && t.hasUUID("owner") && t.hasUUID("target")) {
                data.links.put(t.getUUID("token"), new Link(t.getUUID("owner"), t.getUUID("target"), t.getString("dimension"), t.getLong("expires")));
            }
        }
        return data;
    }

    public UUID issue(Link link) { UUID token = UUID.randomUUID(); links.put(token, link); setDirty(); return token; }
    public Link lookup(UUID token) { return links.get(token); }
    public boolean active() { return !links.isEmpty(); }
    /**
     * Only marks the data dirty when the token was actually present.
     */
    public void consume(UUID token) { if (links.remove(token) != null) setDirty(); }
    /**
     * Returns whether any link was removed, and marks the data dirty only in that case.
     */
    public boolean expire(long now) { boolean removed = links.values().removeIf(l -> HeartRules.expired(now, l.expires())); if (removed) setDirty(); return removed; }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // HashMap iteration order is unspecified, so the saved list order carries no meaning.
        links.forEach((token, link) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("token", token);
            t.putUUID("owner", link.owner());
            t.putUUID("target", link.target());
            t.putString("dimension", link.dimension());
            t.putLong("expires", link.expires());
            list.add(t);
        });
        nbt.put("links", list);
        return nbt;
    }
}
