package com.bratebex.fatekaleidliner;

import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.item.RubyItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side flight grant for survival players wielding a {@link RubyItem}.
 *
 * <p>While a {@link RubyItem} is held in either hand the vanilla {@code mayfly} ability is granted; flying
 * itself stays vanilla. Flight granted here costs mana while flying, and running out of mana revokes it.
 *
 * <p>Once no {@link RubyItem} is held a grace clock starts. Picking the weapon up again cancels it; when it
 * expires, {@code mayfly} and {@code flying} are cleared together. Shortly before that, a flying player is
 * warned once. Creative and spectator players are left alone.
 */
@EventBusSubscriber(modid = "fatekaleidliner")
public final class ServerFlightHandler {
    /** Mana charged per upkeep interval while flying with the granted ability. */
    public static final double FLIGHT_UPKEEP_COST = 1.0;

    /** Mana charged per upkeep interval while sprint-flying with the granted ability. */
    public static final double FLIGHT_SPRINT_UPKEEP_COST = 3.0;

    /** How often the flight upkeep is charged, in ticks. */
    private static final int UPKEEP_INTERVAL_TICKS = 20;

    /** Ticks the player may be off the weapon before the flight capability is revoked (30 seconds). */
    private static final long GRACE_TICKS = 600L;

    /** Lead time for the "flight ending" warning before revocation. */
    private static final long WARN_LEAD_TICKS = 100L;

    /** Players whose flight this handler granted and not yet revoked. */
    private static final Set<UUID> GRANTED = new HashSet<>();

    /** Persistent-data flag saved with a granted player, so the grant outlives a server restart. */
    private static final String GRANT_TAG = "fatekaleidliner_flight_granted";

    /** The game time at which each granted player's weapon-absence clock started. An entry exists only
        once a player has dropped the weapon this grant; it is cleared on reacquire or revocation. */
    private static final Map<UUID, Long> DROP_SINCE = new HashMap<>();

    /** Players already warned that flight is ending this lapse, so the warning fires once per lapse. */
    private static final Set<UUID> WARNED = new HashSet<>();

    private ServerFlightHandler() {
    }

    /**
     * Creative and spectator players are handled first. Upkeep runs before the held-weapon check,
     * so running out of mana ends flight even while the weapon is held. Such a player gets mayfly
     * back on the next tick but is no longer flying.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.isCreative() || player.isSpectator()) {
            // Creative/spectator manage their own ability; drop any pending grace state.
            forget(player.getUUID());
            return;
        }

        // GRANTED is in memory only; the saved flag brings a grant back after a restart.
        if (player.getPersistentData().getBoolean(GRANT_TAG)) GRANTED.add(player.getUUID());

        boolean holdingRuby = player.getMainHandItem().getItem() instanceof RubyItem
            || player.getOffhandItem().getItem() instanceof RubyItem;

        // Pay the upkeep for a flight the mod granted; a player out of mana loses flight outright.
        if (player.getAbilities().flying && GRANTED.contains(player.getUUID())
                && player.level().getGameTime() % UPKEEP_INTERVAL_TICKS == 0L) {
            double cost = player.isSprinting() ? FLIGHT_SPRINT_UPKEEP_COST : FLIGHT_UPKEEP_COST;
            if (!PlayerMana.consume(player, cost)) {
                revoke(player);
                PlayerMana.warnNotEnoughMana(player);
                forget(player.getUUID());
                return;
            }
        }

        if (holdingRuby) {
            // Wielded (again or still): cancel any pending revoke and make sure we hold the grant.
            DROP_SINCE.remove(player.getUUID());
            WARNED.remove(player.getUUID());
            // The grant is recorded only when mayfly was off. Mayfly that came from elsewhere is
            // never charged or revoked here.
            if (!player.getAbilities().mayfly) {
                player.getAbilities().mayfly = true;
                player.onUpdateAbilities();
                GRANTED.add(player.getUUID());
                player.getPersistentData().putBoolean(GRANT_TAG, true);
            }
            return;
        }

        // Not wielded: run out the grace clock instead of clipping flight instantly.
        tickGracePeriod(player);
    }

    private static void tickGracePeriod(ServerPlayer player) {
        UUID id = player.getUUID();
        if (!GRANTED.contains(id)) {
            // Never granted: nothing to end, drop any stale clock state.
            forget(id);
            return;
        }

        long now = player.level().getGameTime();
        // The clock starts on the first tick without the weapon. For a drop at 1000, the warning
        // can show from 1500 and revocation happens at 1600.
        long since = DROP_SINCE.computeIfAbsent(id, k -> now);
        long elapsed = now - since;

        if (elapsed >= GRACE_TICKS) {
            // Grace exhausted with the weapon still stowed: end flight for real.
            revoke(player);
            forget(id);
            return;
        }

        // Mid-grace: warn once, just before revocation, but only while actually flying.
        if (elapsed >= GRACE_TICKS - WARN_LEAD_TICKS && player.getAbilities().flying && WARNED.add(id)) {
            player.displayClientMessage(
                Component.translatable("message.fatekaleidliner.flight_ending"), true);
        }
    }

    private static void forget(UUID id) {
        DROP_SINCE.remove(id);
        WARNED.remove(id);
    }

    private static void revoke(ServerPlayer player) {
        // Only grants made here are revoked.
        if (!GRANTED.remove(player.getUUID())) return;
        player.getPersistentData().remove(GRANT_TAG);
        // Clear both the capability and active flight so the player drops out of the air.
        player.getAbilities().mayfly = false;
        player.getAbilities().flying = false;
        player.onUpdateAbilities();
    }

    /** A cloned player no longer carries this handler's grant, so clear it along with the clock state. */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        UUID id = event.getOriginal().getUUID();
        GRANTED.remove(id);
        forget(id);
    }

    /** Drop the grace clock state on disconnect. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // GRANTED is kept, so a player rejoining with this UUID still counts as holding the grant.
        forget(event.getEntity().getUUID());
    }
}
