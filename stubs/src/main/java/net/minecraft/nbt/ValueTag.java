// Plain stand-in for Minecraft's single-value NBT tags (numbers, strings, int arrays), written from the mod's calls alone.
package net.minecraft.nbt;

import java.util.Arrays;

/** One value with its NBT type id; CompoundTag's typed put/get store and read these. */
final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte getId() { return id; }

    @Override
    public Tag copy() { return value instanceof int[] a ? new ValueTag(id, a.clone()) : this; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag t && t.id == id && Arrays.deepEquals(new Object[] {value}, new Object[] {t.value});
    }

    @Override
    public int hashCode() { return Arrays.deepHashCode(new Object[] {id, value}); }

    @Override
    public String toString() { return value instanceof int[] a ? Arrays.toString(a) : String.valueOf(value); }
}
