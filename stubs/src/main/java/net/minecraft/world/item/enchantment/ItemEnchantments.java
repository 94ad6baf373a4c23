// Plain stand-in for Minecraft's ItemEnchantments (written from the mod's calls alone).
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.Set;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Enchantments with their levels (1..255), as stored on a stack. Immutable. */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());

    /** Saved as a list of {"id": "ns:id", "level": n}, in order. */
    public static final Codec<ItemEnchantments> CODEC = new Codec<>() {
        // The game writes an object from enchantment id to level, not this list of id and level
        // entries, so stacks saved here do not match its format.
        @Override public Tag encode(ItemEnchantments value, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (Object2IntMap.Entry<Holder<Enchantment>> e : value.entrySet()) {
                CompoundTag entry = new CompoundTag();
                entry.putString("id", id(e.getKey()).toString());
                entry.putInt("level", e.getIntValue());
                list.add(entry);
            }
            return list;
        }

        @Override public ItemEnchantments decode(Tag tag, HolderLookup.Provider registries) {
            ListTag list = (ListTag) tag;
            Mutable m = new Mutable(EMPTY);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                // A level outside 1..255 is clamped or dropped by set here, while the game's codec
                // rejects it.
                m.set(lookup(registries, ResourceLocation.parse(entry.getString("id"))), entry.getInt("level"));
            }
            return m.toImmutable();
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemEnchantments> STREAM_CODEC = StreamCodec.of(
            (buf, value) -> {
                // The game sends each enchantment as its registry network id, not as a resource
                // location.
                buf.writeVarInt(value.size());
                for (Object2IntMap.Entry<Holder<Enchantment>> e : value.entrySet()) {
                    buf.writeResourceLocation(id(e.getKey()));
                    buf.writeVarInt(e.getIntValue());
                }
            },
            buf -> {
                Mutable m = new Mutable(EMPTY);
                int size = buf.readVarInt();
                for (int i = 0; i < size; i++) m.set(lookup(buf.registryAccess(), buf.readResourceLocation()), buf.readVarInt());
                return m.toImmutable();
            });

    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

    private ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments) {
        this.enchantments = enchantments;
    }

    private static ResourceLocation id(Holder<Enchantment> holder) {
        return holder.unwrapKey().orElseThrow(() -> new IllegalStateException("Unregistered enchantment " + holder)).location();
    }

    private static Holder<Enchantment> lookup(HolderLookup.Provider registries, ResourceLocation id) {
        return registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, id));
    }

    /** The level of the enchantment, 0 when absent. */
    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantments.getInt(enchantment);
    }

    public Set<Holder<Enchantment>> keySet() {
        return Collections.unmodifiableSet(enchantments.keySet());
    }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        return Collections.unmodifiableSet(enchantments.object2IntEntrySet());
    }

    public int size() { return enchantments.size(); }

    public boolean isEmpty() { return enchantments.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.enchantments.equals(enchantments); }

    @Override public int hashCode() { return enchantments.hashCode(); }

    @Override public String toString() { return "ItemEnchantments{" + enchantments + "}"; }

    /** A changeable copy for building new enchantment sets; level 0 or less removes an entry. */
    public static class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

        public Mutable(ItemEnchantments from) {
            this.enchantments = new Object2IntLinkedOpenHashMap<>(from.enchantments);
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) enchantments.removeInt(enchantment);
            else enchantments.put(enchantment, Math.min(level, 255));
        }

        public ItemEnchantments toImmutable() {
            return enchantments.isEmpty() ? EMPTY : new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(enchantments));
        }
    }
}
