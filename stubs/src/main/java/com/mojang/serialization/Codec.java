// Plain stand-in for Mojang's serialization Codec (written from the mod's calls alone).
package com.mojang.serialization;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

/**
 * Turns a value into a saved NBT tag and back. Registry entries inside the value are written by id
 * and looked up again through {@code registries} when read.
 */
public interface Codec<A> {
    Tag encode(A value, HolderLookup.Provider registries);

    A decode(Tag tag, HolderLookup.Provider registries);
}
