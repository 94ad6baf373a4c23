/*
 * Each server post-tick, compares a player's ASSASSIN_FORM and invisibility against the values
 * stored for them on the previous tick. It plays a release sound when the form ends and a clone
 * sound when invisibility starts. It sends a Form packet when the form state changes, on first
 * sighting, and whenever the player's tickCount is a multiple of 40. Tracking events send the
 * owner's current state, or false, to a single viewer. Logout, dimension change and death
 * broadcast false and drop the stored values, so the next tick treats the player as unseen.
 */
package com.bratebex.fatekaleidliner.dreamsync;

import com.bratebex.fatekaleidliner.classcard.ModClassCardEffects;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-authoritative outfit form visibility for all players who can track the source. */
@EventBusSubscriber(modid = "fatekaleidliner")
public final class DreamFormServer {
    /**
     * Previous-tick values per UUID; a missing entry means unseen, which suppresses both sounds on
     * that tick.
     */
    private static final Map<UUID, Boolean> FORMS = new HashMap<>();
    private static final Map<UUID, Boolean> STEALTH = new HashMap<>();
    private DreamFormServer() {}

    private static boolean active(ServerPlayer p) {
        return p.isAlive() && p.hasEffect(ModClassCardEffects.ASSASSIN_FORM);
    }

    private static DreamChargeNetwork.Form packet(ServerPlayer p, boolean value) {
        return new DreamChargeNetwork.Form(p.getId(), p.getUUID(),
                p.level().dimension().location(), value);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        boolean now = active(p);
        // put returns the previous value, or null after forget or on first sight.
        Boolean old = FORMS.put(p.getUUID(), now);
        if (old != null && old && !now) playBurst(p, "heart_burst_release");

        // Play the clone burst when invisibility begins.
        boolean newStealth = p.hasEffect(MobEffects.INVISIBILITY);
        Boolean oldStealth = STEALTH.put(p.getUUID(), newStealth);
        if (oldStealth != null && !oldStealth && newStealth) playBurst(p, "heart_burst_clone");

        // Resends every 40 ticks even without a change, refreshing all current viewers.
        if (old == null || old != now || p.tickCount % 40 == 0) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, packet(p, now));
        }
    }

    @SubscribeEvent
    public static void track(PlayerEvent.StartTracking e) {
        if (e.getEntity() instanceof ServerPlayer viewer
                && e.getTarget() instanceof ServerPlayer owner) {
            PacketDistributor.sendToPlayer(viewer, packet(owner, active(owner)));
        }
    }

    @SubscribeEvent
    public static void untrack(PlayerEvent.StopTracking e) {
        if (e.getEntity() instanceof ServerPlayer viewer
                && e.getTarget() instanceof ServerPlayer owner) {
            // False makes the viewer drop the form of a player it no longer sees.
            PacketDistributor.sendToPlayer(viewer, packet(owner, false));
        }
    }

    private static void forget(ServerPlayer p) {
        FORMS.remove(p.getUUID());
        STEALTH.remove(p.getUUID());
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, packet(p, false));
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) forget(p);
    }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) forget(p);
    }
    @SubscribeEvent public static void death(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) forget(p);
    }
    /**
     * Clears both maps without sending packets.
     */
    @SubscribeEvent public static void stop(ServerStoppedEvent e) { FORMS.clear(); STEALTH.clear(); }

    /** Plays a mod sound at the player's position for everyone nearby. */
    private static void playBurst(ServerPlayer player, String soundName) {
        // Builds a variable-range SoundEvent from the id on each call. Passing a null player to
        // playSound excludes no one, so the source player hears it too.
        SoundEvent event = SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("fatekaleidliner", soundName));
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                event, SoundSource.PLAYERS, 1.0f, 1.0f);
    }
}
