// Plain stand-in for Minecraft's RandomizableContainer (written from the mod's calls alone).
package net.minecraft.world;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/** A container whose contents may still come from a loot table not yet rolled. */
public interface RandomizableContainer extends Container {
    ResourceKey<LootTable> getLootTable();
}
