// Plain stand-in for NeoForge's CommonHooks (written from the mod's calls alone).
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.jetbrains.annotations.Nullable;

/** Checks and event posts the game calls at fixed points. */
public final class CommonHooks {
    private CommonHooks() {}

    /**
     * Posts PlayerInteractEvent.RightClickItem before a player uses the item in a hand. Returns
     * null when the use goes on, or the result to answer with when a listener cancelled it.
     */
    @Nullable
    public static InteractionResult onItemRightClick(Player player, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        return event.isCanceled() ? event.getCancellationResult() : null;
    }

    /** Whether the entity may destroy the block at pos: there must be a block there (not air). */
    public static boolean canEntityDestroy(Level level, BlockPos pos, LivingEntity entity) {
        return !level.getBlockState(pos).isAir();
    }

    /**
     * Posts the break event for a player about to break a block. In a game mode that does not let
     * the player break blocks (adventure, spectator) the event is already cancelled when posted.
     */
    public static BlockEvent.BreakEvent fireBlockBreak(Level level, GameType gameType, ServerPlayer player, BlockPos pos, BlockState state) {
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        if (gameType == GameType.ADVENTURE || gameType == GameType.SPECTATOR) event.setCanceled(true);
        NeoForge.EVENT_BUS.post(event);
        return event;
    }
}
