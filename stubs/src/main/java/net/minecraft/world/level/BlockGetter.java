// Plain stand-in for Minecraft's BlockGetter (written from the mod's calls alone).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Anything blocks can be read from by position. */
public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);
}
