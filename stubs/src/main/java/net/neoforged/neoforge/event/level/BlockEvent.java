// Plain stand-in for NeoForge's BlockEvent (written from the mod's calls alone).
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Base of the game-bus events about one block. */
public abstract class BlockEvent extends Event {
    protected BlockEvent(Level level, BlockPos pos, BlockState state) {
    }

    /** Posted before a player breaks the block at pos; cancelling keeps the block. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
        }
    }
}
