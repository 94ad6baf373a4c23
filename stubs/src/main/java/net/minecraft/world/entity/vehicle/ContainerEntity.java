// Plain stand-in for Minecraft's ContainerEntity (written from the mod's calls alone).
package net.minecraft.world.entity.vehicle;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.level.storage.loot.LootTable;
import org.jetbrains.annotations.Nullable;

/** An entity that holds items (a chest minecart, say), which may still come from a loot table. */
public interface ContainerEntity extends Container {
    /** The loot table not yet rolled into the contents, or null. */
    @Nullable
    ResourceKey<LootTable> getLootTable();
}
