/*
 * Keeps at most one charge session per player in memory and replicates it to that player and
 * everyone tracking them. input starts a session on BEGIN, rate-limited and gated by eligible, and
 * advances it on WAIT or CANCEL only when the token and dimension match. Each post-tick, tick
 * checks for transformation confirmation and cancel conditions, advances the DreamChargeState, and
 * broadcasts on a phase change or every 10 ticks, removing the session once it reaches CLEAR.
 * Logout, dimension change and death all funnel into forget, which drops the player's entries and
 * broadcasts a CLEAR visual.
 */
package com.bratebex.fatekaleidliner.dreamsync;

import com.bratebex.fatekaleidliner.cardsleeve.CardSatchelItem;
import com.bratebex.fatekaleidliner.classcard.ClassCardTransform;
import com.bratebex.fatekaleidliner.classcard.ModClassCardEffects;
import com.bratebex.fatekaleidliner.classcard.TransformState;
import com.bratebex.fatekaleidliner.item.ClassCardItem;
import com.bratebex.fatekaleidliner.item.ModItems;
import com.bratebex.fatekaleidliner.item.RubyItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Authoritative charge sessions and best-effort continuous replication to nearby clients. */
@EventBusSubscriber(modid = "fatekaleidliner")
public final class DreamChargeServer {
    /**
     * One session per player UUID; a later accepted BEGIN overwrites the existing entry.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Game time of each player's last BEGIN attempt, stored before eligibility is checked, so
     * rejected attempts also start the cooldown.
     */
    private static final Map<UUID, Long> LAST_BEGIN = new HashMap<>();

    /**
     * Captures the player's situation when charging began; tick compares live values against it to
     * cancel or confirm.
     */
    private static final class Session {
        final int token;
        final ResourceLocation dimension;
        final Vec3 anchor;
        final ItemStack mainItem;
        /**
         * wasTransformed and previousSince let tick tell a fresh transformation from one already
         * active at BEGIN.
         */
        final boolean wasTransformed;
        final long previousSince;
        final DreamChargeState state;
        long lastBroadcast;

        Session(ServerPlayer p, int token, long now) {
            this.token = token;
            dimension = p.level().dimension().location();
            anchor = p.position();
            // Copied so that later changes to the held stack cannot alter the reference the cancel
            // check compares against.
            mainItem = p.getMainHandItem().copy();
            wasTransformed = TransformState.isTransformed(p);
            previousSince = TransformState.since(p);
            state = new DreamChargeState(now);
            lastBroadcast = now;
        }
    }

    private DreamChargeServer() {}

    public static void input(ServerPlayer player, DreamChargeNetwork.Input packet) {
        long now = player.level().getGameTime();
        if (packet.action() == DreamChargeNetwork.BEGIN) {
            Long last = LAST_BEGIN.get(player.getUUID());
            // Cooldown: with last = 100, a BEGIN at 103 is dropped (3 < 5) and one at 105 passes.
            // If game time is below the stored value, the check is skipped rather than blocking.
            if (last != null && now >= last && now - last < 5L) return;
            LAST_BEGIN.put(player.getUUID(), now);
            // Tokens must be positive. Because the timestamp is already stored, a BEGIN rejected
            // here still counts toward the cooldown.
            if (packet.token() <= 0 || !eligible(player, packet.cardIndex())) return;
            Session s = new Session(player, packet.token(), now);
            SESSIONS.put(player.getUUID(), s);
            broadcast(player, s, now);
            return;
        }
        Session s = SESSIONS.get(player.getUUID());
        // A token from an earlier session, or a packet arriving after a dimension change, is
        // ignored.
        if (s == null || packet.token() != s.token
                || !s.dimension.equals(player.level().dimension().location())) return;
        if (packet.action() == DreamChargeNetwork.WAIT) s.state.await(now);
        else if (packet.action() == DreamChargeNetwork.CANCEL) s.state.cancel(now);
        else return;
        broadcast(player, s, now);
    }

    private static boolean eligible(ServerPlayer p, int index) {
        // The 256 bound rejects large indices before the satchel is read.
        if (!p.isAlive() || p.isSpectator() || index < 0 || index >= 256) return false;
        boolean transformed = TransformState.isTransformed(p);
        // Transformed players need the assassin dagger in either hand; untransformed players need
        // a RubyItem in either hand.
        boolean hand = transformed
                ? p.getMainHandItem().is(ModItems.ASSASSIN_DAGGER.get()) || p.getOffhandItem().is(ModItems.ASSASSIN_DAGGER.get())
                : p.getMainHandItem().getItem() instanceof RubyItem || p.getOffhandItem().getItem() instanceof RubyItem;
        if (!hand) return false;
        ItemStack satchel = ClassCardTransform.findSatchel(p);
        if (satchel.isEmpty()) return false;
        List<ItemStack> cards = CardSatchelItem.contents(satchel);
        // The indexed slot must exist and hold a ClassCardItem.
        return index < cards.size() && cards.get(index).getItem() instanceof ClassCardItem;
    }

    /**
     * age and tailAge are evaluated at now, so clients receive elapsed ticks rather than start
     * times.
     */
    private static DreamChargeNetwork.Visual snapshot(ServerPlayer p, Session s, long now) {
        return new DreamChargeNetwork.Visual(p.getId(), p.getUUID(), s.dimension, s.token,
                s.state.phase(), s.state.age(now), s.state.tailAge(now), s.anchor);
    }

    private static void broadcast(ServerPlayer p, Session s, long now) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, snapshot(p, s, now));
        // Updating lastBroadcast restarts the 10-tick periodic resend in tick.
        s.lastBroadcast = now;
    }

    /**
     * LOWEST priority makes this run after other post-tick listeners, so their changes on this
     * tick are already visible when confirmation is checked.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Session s = SESSIONS.get(player.getUUID());
        if (s == null) return;
        long now = player.level().getGameTime();
        // Death, spectator mode or a different dimension ends the session and broadcasts CLEAR.
        if (!player.isAlive() || player.isSpectator()
                || !s.dimension.equals(player.level().dimension().location())) { forget(player); return; }

        int before = s.state.phase();
        // Confirmation needs three things: the player is transformed, the transformation is new
        // (not transformed at BEGIN, or TransformState.since has changed), and the player has the
        // ASSASSIN_FORM effect.
        boolean confirmed = TransformState.isTransformed(player)
                && (!s.wasTransformed || TransformState.since(player) != s.previousSince)
                && player.hasEffect(ModClassCardEffects.ASSASSIN_FORM);
        if (s.state.waiting() && confirmed) s.state.success(now);
        // Only while still charging, three things cancel: taking damage, drifting more than 0.35
        // blocks from the anchor (compared squared, 0.1225), or a different main-hand item or
        // components. Once AWAITING, these no longer cancel.
        if (s.state.phase() == DreamChargeState.CHARGING
                && (player.hurtTime > 0 || player.position().distanceToSqr(s.anchor) > 0.35 * 0.35
                || !ItemStack.isSameItemSameComponents(player.getMainHandItem(), s.mainItem))) {
            s.state.cancel(now);
        }
        // May time the session out to CANCELED, or turn a finished phase into CLEAR.
        s.state.tick(now);
        // The broadcast comes before removal, so the CLEAR phase itself reaches clients before the
        // session is dropped.
        if (before != s.state.phase() || now - s.lastBroadcast >= 10) broadcast(player, s, now);
        // Removal leaves LAST_BEGIN in place, so the cooldown still applies to the next BEGIN.
        if (s.state.phase() == DreamChargeState.CLEAR) SESSIONS.remove(player.getUUID());
    }

    @SubscribeEvent
    public static void track(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer viewer) || !(event.getTarget() instanceof ServerPlayer owner)) return;
        Session s = SESSIONS.get(owner.getUUID());
        // A newly tracking viewer gets the current snapshot at once instead of waiting up to 10
        // ticks.
        if (s != null) PacketDistributor.sendToPlayer(viewer, snapshot(owner, s, owner.level().getGameTime()));
    }

    @SubscribeEvent
    public static void untrack(PlayerEvent.StopTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer viewer) || !(event.getTarget() instanceof ServerPlayer owner)) return;
        Session s = SESSIONS.get(owner.getUUID());
        // A viewer that stops tracking gets a CLEAR visual with zero ages, while the session
        // itself keeps running.
        if (s != null) PacketDistributor.sendToPlayer(viewer,
                new DreamChargeNetwork.Visual(owner.getId(), owner.getUUID(), s.dimension,
                        s.token, DreamChargeState.CLEAR, 0, 0, s.anchor));
    }

    private static void forget(ServerPlayer p) {
        Session s = SESSIONS.remove(p.getUUID());
        // Also drops the cooldown entry, so a BEGIN after logout, death or a dimension change is
        // never throttled.
        LAST_BEGIN.remove(p.getUUID());
        if (s != null) PacketDistributor.sendToPlayersTrackingEntityAndSelf(p,
                new DreamChargeNetwork.Visual(p.getId(), p.getUUID(), s.dimension,
                        s.token, DreamChargeState.CLEAR, 0, 0, s.anchor));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) forget(p);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) forget(p);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) forget(p);
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent e) {
        // Clears both maps without packets.
        SESSIONS.clear();
        LAST_BEGIN.clear();
    }
}
