package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.RadiantWings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

/**
 * Suppresses the local hurt flinch caused by the Radiant Wings' own health drain.
 *
 * <p>We watch the local player's health: when it drops by a small amount while Radiant Wings are
 * active, we clear {@code hurtTime} for a short window of ticks (and on each rendered frame within
 * that window), so the hurt animation does not play for the drain. Larger drops are left alone.</p>
 *
 * <p>Diagnostic: each suppressed frame logs an {@code [FKL-SHAKE]} line with position, velocity,
 * yaw/pitch and the hurt/invulnerability timers.</p>
 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class RadiantDrainSuppressor {
    /**
     * NaN means there is no baseline, so the first tick after a player appears never counts as a
     * drop.
     */
    private static float lastHealth = Float.NaN;
    /** Number of client ticks during which hurtTime keeps being cleared after a drain hit. */
    private static final int SUPPRESS_WINDOW_TICKS = 14;
    private static int suppressTicks = 0;

    private RadiantDrainSuppressor() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            // Resetting when there is no player keeps an old health value from being compared
            // against the next session's player.
            lastHealth = Float.NaN;
            suppressTicks = 0;
            return;
        }

        float health = player.getHealth();
        // A small health drop with Radiant Wings active is treated as the wing drain; bigger drops
        // are real hits and keep their flinch.
        if (!Float.isNaN(lastHealth) && health < lastHealth && RadiantWings.isActive(player)) {
            float drop = lastHealth - health;
            if (drop <= 2.0001f) { // own drains deal at most 2.0; the tiny tolerance absorbs float error
                // A new drain resets the window to the full length instead of adding to it, so
                // back-to-back drains keep it open without stacking.
                suppressTicks = SUPPRESS_WINDOW_TICKS;
            } else {
                FateKaleidLiner.LOGGER.info("[FKL-DRAIN] not suppressed: drop={} (own drains max {}) health={}",
                        drop, 2.0f, health);
            }
        }
        // The baseline is updated every tick, wings or not, so each drop is measured from the
        // previous tick only.
        lastHealth = health;

        // The tick that sets the window already clears once, so hurtTime is cleared on 14
        // consecutive ticks.
        if (suppressTicks > 0) {
            suppressTicks--;
            clear(player);
        }
    }

    /**
     * Before each rendered frame inside the suppression window, logs the player's state and clears
     * {@code hurtTime} again.
     */
    @SubscribeEvent
    public static void onRenderFrame(RenderFrameEvent.Pre event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Outside the window, frames do nothing and log nothing.
        if (player == null || suppressTicks <= 0) {
            return;
        }
        FateKaleidLiner.LOGGER.info(
                "[FKL-SHAKE] f window={} pos=({},{},{}) vel=({},{},{}) yaw={} pitch={} hurt={} invuln={}",
                suppressTicks,
                fmt(player.getX()), fmt(player.getY()), fmt(player.getZ()),
                fmt(player.getDeltaMovement().x), fmt(player.getDeltaMovement().y), fmt(player.getDeltaMovement().z),
                fmt(player.getYRot()), fmt(player.getXRot()),
                player.hurtTime, player.invulnerableTime);
        // The clear happens after logging, so the logged hurt value is the one this frame found.
        clear(player);
    }

    private static String fmt(double v) {
        // String.format uses the default locale, so some systems log a comma as the decimal
        // separator.
        return String.format("%.4f", v);
    }

    /** Stops the hurt animation locally by zeroing {@code hurtTime}. */
    private static void clear(LocalPlayer player) {
        player.hurtTime = 0;
    }
}
