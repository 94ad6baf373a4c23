// Plain stand-in for Minecraft's BlockState (written from the mod's calls alone).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The state of a block in the world; each Block here has exactly one, so states compare by identity. */
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public boolean isAir() { return block.isAir(); }

    public boolean liquid() { return block.isLiquid(); }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.hardness(); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.collisionShape(); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return block.outlineShape(); }
}
