package com.bratebex.fatekaleidliner.classcard;

import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Per-interval mana upkeep for the live dream summon. Every INTERVAL_TICKS of a
 * running summon, [COST] mana is consumed; if the player can't afford it, the
 * summon ends. Also keeps the Assassin Form effect applied and ends the summon
 * when the dagger is not held for too long.
 */
@EventBusSubscriber(modid = "fatekaleidliner", bus = EventBusSubscriber.Bus.GAME)
public final class DreamSummonTick {

    public static final long INTERVAL_TICKS = 600L; // 30 seconds
    public static final double COST = 30.0D;

    // Grace timer for the dagger check: while transformed, the player should
    // hold the dagger. If they don't, we wait DAGGER_GRACE_TICKS for the item
    // to return before ending, warning at (grace - LEAD) so they have time to
    // pick it back up.
    private static final long DAGGER_GRACE_TICKS  = 600L; // 30s
    private static final long DAGGER_WARN_LEAD_TICKS = 100L; // warn at 25s

    /**
     * Per-player tick when the dagger was first seen missing; forget removes entries here and in
     * DAGGER_WARNED together.
     */
    private static final Map<UUID, Long>  DAGGER_DROP_SINCE = new HashMap<>();
    private static final Set<UUID>        DAGGER_WARNED     = new HashSet<>();

    private DreamSummonTick() {
    }

    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!TransformState.isTransformed(player)) {
            // Not transformed → drop any residual dagger tracking.
            forget(player.getUUID());
            return;
        }

        final long now = player.level().getGameTime();
        long since = TransformState.since(player);

        // Settle any whole upkeep intervals that elapsed since the last check.
        int guard = 0;
        // since advances by whole intervals, so partial time carries over: since 0 and now 1300
        // charges twice and leaves since at 1200. The guard charges at most 20 intervals per tick,
        // and any backlog is settled on later ticks.
        while (now - since >= INTERVAL_TICKS && guard++ < 20) {
            // Checked before consuming, so mana is never taken for an interval the player cannot
            // pay.
            if (!PlayerMana.has(player, COST)) {
                endSummon(player, Component.translatable("message.fatekaleidliner.mana_exhausted"));
                return;
            }
            PlayerMana.consume(player, COST);
            since += INTERVAL_TICKS;
            // Saved on each pass, so intervals already paid stay recorded if a later one ends the
            // summon.
            TransformState.setSince(player, since);
        }

        // Keep the Assassin Form applied; it is long-lived, so refresh only when low.
        ensureAssassinForm(player);

        // Grace timer for the dagger (see constants above).
        final ItemStack main = player.getMainHandItem();
        final ItemStack off  = player.getOffhandItem();
        final boolean holdingDagger =
                main.getItem() == ModItems.ASSASSIN_DAGGER.get()
                        || off.getItem() == ModItems.ASSASSIN_DAGGER.get();
        if (holdingDagger) {
            // Holding the dagger again resets both the timer and the warning.
            forget(player.getUUID());
            return;
        }
        final UUID id = player.getUUID();
        // For a dagger dropped at tick 1000, the warning comes at 1500 and the summon ends at
        // 1600.
        final long dropSince = DAGGER_DROP_SINCE.computeIfAbsent(id, k -> now);
        final long elapsed   = now - dropSince;
        if (elapsed >= DAGGER_GRACE_TICKS) {
            ClassCardTransform.revert(player);
            forget(id);
            player.displayClientMessage(
                    Component.translatable("message.fatekaleidliner.dream_summon_ended"), true);
            return;
        }
        // add returns false once the player has been warned, so the warning shows once per drop.
        if (elapsed >= DAGGER_GRACE_TICKS - DAGGER_WARN_LEAD_TICKS && DAGGER_WARNED.add(id)) {
            player.displayClientMessage(
                    Component.translatable("message.fatekaleidliner.dream_summon_ending"), true);
        }
    }

    private static void ensureAssassinForm(final ServerPlayer player) {
        final DeferredHolder<MobEffect, MobEffect> holder = ModClassCardEffects.ASSASSIN_FORM;
        final MobEffectInstance cur = player.getEffect(holder);
        // Refreshed below 200 ticks; 1,728,000 ticks is 24 hours at 20 ticks per second. The
        // effect is not ambient and shows no particles or icon.
        if (cur == null || cur.getDuration() < 200) {
            player.addEffect(new MobEffectInstance(holder, 1_728_000, 0, false, false, false));
        }
    }

    public static void clearAssassinForm(final ServerPlayer player) {
        player.removeEffect(ModClassCardEffects.ASSASSIN_FORM);
    }

    private static void forget(final UUID id) {
        DAGGER_DROP_SINCE.remove(id);
        DAGGER_WARNED.remove(id);
    }

    private static void endSummon(final ServerPlayer player, final Component msg) {
        ClassCardTransform.revert(player);
        clearAssassinForm(player);
        forget(player.getUUID());
        player.displayClientMessage(msg, true);
    }

    @SubscribeEvent
    public static void onDeath(final LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!TransformState.isTransformed(player)) return;
        // Death ends the summon.
        ClassCardTransform.revert(player);
        clearAssassinForm(player);
        forget(player.getUUID());
        FateKaleidLiner.LOGGER.info("[FKL-CARD] {} died, dream summon ended (dagger converted back)",
                player.getName().getString());
    }

    /** On logout, drop per-player grace tracking so we don't leak state. */
    @SubscribeEvent
    public static void onLoggedOut(final PlayerEvent.PlayerLoggedOutEvent event) {
        forget(event.getEntity().getUUID());
    }
}
