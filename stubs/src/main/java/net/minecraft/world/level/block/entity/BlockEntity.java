// Plain stand-in for Minecraft's BlockEntity (written from the mod's calls alone).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** Extra data attached to the block at a position (a container, for instance). */
public class BlockEntity {
    private final BlockPos pos;

    public BlockEntity(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos getBlockPos() { return pos; }
}
