// Plain stand-in for Minecraft's CustomData (written from the mod's calls alone).
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/** Free-form NBT stored on a stack; immutable, handed out only as copies. */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    public static final Codec<CustomData> CODEC = new Codec<>() {
        @Override public Tag encode(CustomData value, HolderLookup.Provider registries) { return value.tag.copy(); }
        // A tag that is not a compound throws ClassCastException here, unlike the game's codec,
        // which gives a failed decode result.
        @Override public CustomData decode(Tag tag, HolderLookup.Provider registries) { return of((CompoundTag) tag); }
    };

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() { return tag.copy(); }

    public boolean isEmpty() { return tag.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof CustomData d && d.tag.equals(tag); }

    @Override public int hashCode() { return tag.hashCode(); }

    @Override public String toString() { return tag.toString(); }
}
