// Plain stand-in for Minecraft's ItemLike (written from the mod's calls alone).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item. */
public interface ItemLike {
    Item asItem();
}
