/*
 * Runs a mana-fed shield for players holding a RubyItem in the main hand, with server-side state
 * kept in a map from player UUID to ticks active. activate charges the activation cost and adds
 * the entry. Each server tick then advances the counter, charges upkeep on interval ticks, and
 * drops the entry when the player is gone, dying, no longer holding the item, or out of mana.
 * While an entry exists, shield-block events that vanilla did not already block become blocks for
 * hits from the front. Adds and removals are sent to the player and trackers as a
 * ShieldVisualPayload, except when an offline player is dropped.
 */
package com.bratebex.fatekaleidliner;

import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.item.ModItems;
import com.bratebex.fatekaleidliner.item.RubyItem;
import com.bratebex.fatekaleidliner.network.ShieldVisualPayload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fatekaleidliner")
public final class ServerShieldHandler {
    /**
     * Shared static state read and written by activate, deactivate and the tick handler; the value
     * counts ticks since activation and feeds the upkeep modulo.
     */
    private static final Map<UUID, Integer> ACTIVE = new HashMap<>();
    /**
     * Ticks the ruby stays on cooldown after a shield-disabling hit, 5 seconds at 20 ticks per
     * second; activate refuses while it runs.
     */
    private static final int AXE_DISABLE_COOLDOWN_TICKS = 100;
    private static final byte SHIELD_BLOCK_EVENT = 29;

    private ServerShieldHandler() {}

    public static boolean isActive(LivingEntity entity) {
        return entity != null && ACTIVE.containsKey(entity.getUUID());
    }

    /**
     * Returns true when the shield is on after the call, including when it was already on, because
     * mana is consumed before the putIfAbsent check. Wrong item or cooldown returns false with
     * nothing charged.
     */
    public static boolean activate(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof RubyItem)) return false;
        if (player.getCooldowns().isOnCooldown(ModItems.RUBY.get())) return false;
        if (!PlayerMana.consume(player, RubyItem.SHIELD_ACTIVATION_COST)) {
            PlayerMana.warnNotEnoughMana(player);
            return false;
        }
        // putIfAbsent returns null only for a new entry, so clients hear one activation and the
        // counter starts at 0.
        if (ACTIVE.putIfAbsent(player.getUUID(), 0) == null) broadcast(player, true);
        return true;
    }

    public static void deactivate(ServerPlayer player) {
        if (player != null && ACTIVE.remove(player.getUUID()) != null) broadcast(player, false);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Integer>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            // A logged-out player resolves to null, and the entry is removed without any
            // broadcast.
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            ItemStack stack = player == null ? ItemStack.EMPTY : player.getMainHandItem();
            if (player == null || player.isDeadOrDying() || !(stack.getItem() instanceof RubyItem)) {
                // Removal goes through the iterator so the map can shrink mid-loop without a
                // ConcurrentModificationException.
                iterator.remove();
                if (player != null) broadcast(player, false);
                continue;
            }
            int ticks = entry.getValue() + 1;
            // Upkeep cost is charged once per second
            if (ticks % RubyItem.SHIELD_UPKEEP_INTERVAL_TICKS == 0
                    && !PlayerMana.consume(player, RubyItem.SHIELD_UPKEEP_COST)) {
                iterator.remove();
                broadcast(player, false);
                PlayerMana.warnNotEnoughMana(player);
                continue;
            }
            // The counter is only stored after upkeep succeeds; a failed charge removes the entry
            // instead.
            entry.setValue(ticks);
        }
    }

    @SubscribeEvent
    public static void onShieldBlock(LivingShieldBlockEvent event) {
        // True means a real shield already blocked this hit, so the handler leaves it alone.
        if (event.getOriginalBlock()) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || !isActive(player)) return;
        DamageSource source = event.getDamageSource();
        if (!canBlock(player, source)) return;
        event.setBlocked(true);
        // Zero shield damage, so blocked hits cost no durability.
        event.setShieldDamage(0.0F);
        player.level().broadcastEntityEvent(player, SHIELD_BLOCK_EVENT);
        // A non-projectile hit whose direct attacker reports canDisableShield ends the shield and
        // puts the ruby on cooldown.
        if (!source.is(DamageTypeTags.IS_PROJECTILE)
                && source.getDirectEntity() instanceof LivingEntity attacker && attacker.canDisableShield()) {
            deactivate(player);
            player.getCooldowns().addCooldown(ModItems.RUBY.get(), AXE_DISABLE_COOLDOWN_TICKS);
        }
    }

    // Only blocks hits coming from in front of the defender, like a vanilla shield
    private static boolean canBlock(LivingEntity defender, DamageSource source) {
        if (source.is(DamageTypeTags.BYPASSES_SHIELD)) return false;
        // Arrows with any pierce level are never blocked.
        if (source.getDirectEntity() instanceof AbstractArrow arrow && arrow.getPierceLevel() > 0) return false;
        Vec3 sourcePosition = source.getSourcePosition();
        // Damage without a position cannot be compared with the facing, so it is never blocked.
        if (sourcePosition == null) return false;
        // Pitch 0 and head yaw give a purely horizontal facing.
        Vec3 view = defender.calculateViewVector(0.0F, defender.getYHeadRot());
        Vec3 toSource = sourcePosition.vectorTo(defender.position());
        Vec3 horizontal = new Vec3(toSource.x, 0.0, toSource.z).normalize();
        // vectorTo points from source to defender, so a negative dot product means the source is
        // in front. Example: defender facing +x, source at +x, toSource is -x, dot is -1, blocked.
        // A source straight above normalizes to zero, dot 0, not blocked.
        return horizontal.dot(view) < 0.0;
    }

    private static void broadcast(ServerPlayer player, boolean active) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new ShieldVisualPayload(player.getId(), active));
    }
}
