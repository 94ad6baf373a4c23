// Plain stand-in for Minecraft's ChestBlockEntity (written from the mod's calls alone).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

/** The 27 slots of a chest. Chests placed here have no loot table left to roll. */
public class ChestBlockEntity extends BlockEntity implements RandomizableContainer {
    private final NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);

    public ChestBlockEntity(BlockPos pos) {
        super(pos);
    }

    @Override public int getContainerSize() { return items.size(); }

    @Override public ItemStack getItem(int slot) { return items.get(slot); }

    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); }

    /** Chunks here live in memory only, so there is no save to schedule. */
    @Override public void setChanged() {}

    @Override public ResourceKey<LootTable> getLootTable() { return null; }
}
