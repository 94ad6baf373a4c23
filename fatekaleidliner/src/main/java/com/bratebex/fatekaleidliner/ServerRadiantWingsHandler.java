package com.bratebex.fatekaleidliner;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side effects for a player wearing the Radiant Ruby Wings.
 *
 * <ul>
 *   <li><b>Buffs:</b> Speed III and Haste III (hidden) plus the stellar form effect, refreshed while worn.</li>
 *   <li><b>Movement:</b> a {@code WATER_MOVEMENT_EFFICIENCY} bonus and a higher flying speed, both removed
 *       when the wings come off.</li>
 *   <li><b>Constant upkeep</b> through {@link StellarDrain}: {@link #tickDrain}.</li>
 *   <li><b>Damage boost</b> for hits dealt by the wearer.</li>
 * </ul>
 *
 * Flight is granted/revoked by {@link ServerFlightHandler}.
 */
@EventBusSubscriber(modid = "fatekaleidliner")
public final class ServerRadiantWingsHandler {
    /** Ticks since each wearer's last upkeep drain. */
    private static final Map<UUID, Integer> DRAIN_TIMER = new HashMap<>();

    /** Vanilla base flying speed; the wings fly at 1.6 times this. */
    private static final float BASE_FLYING_SPEED = 0.05f;

    /** Stable ID for the wings' own water-movement-efficiency modifier, so it toggles without touching
        any other source of the attribute. */
    private static final ResourceLocation WATER_EFFICIENCY_ID =
        ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "radiant_wings_water");

    private ServerRadiantWingsHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Runs every tick without the wings. Both removals are idempotent.
        if (!RadiantWings.isActive(player)) {
            DRAIN_TIMER.remove(player.getUUID());
            revokeSpeedExtras(player);
            return;
        }

        // Refresh the buffs so they never lapse while the wings are worn. Speed and haste are hidden;
        // the stellar form effect shows its icon.
        refresh(player, MobEffects.MOVEMENT_SPEED, RadiantWings.SPEED_AMPLIFIER, false);
        refresh(player, MobEffects.DIG_SPEED, RadiantWings.HASTE_AMPLIFIER, false);
        refresh(player, ModEffects.STELLAR_FORM, 0, true);

        applyFlightSpeed(player);
        applyWaterSpeed(player);
        tickDrain(player);
    }

    /** Keep the flying speed at the wings' value every tick, and skip the {@code onUpdateAbilities}
        packet when nothing changed. */
    private static void applyFlightSpeed(ServerPlayer player) {
        Abilities abilities = player.getAbilities();
        // 0.05 times 1.6 gives 0.08. Both sides come from the same float expression, so the exact
        // comparison is stable.
        float target = BASE_FLYING_SPEED * RadiantWings.FLIGHT_SPEED_MULTIPLIER;
        if (abilities.getFlyingSpeed() != target) {
            abilities.setFlyingSpeed(target);
            player.onUpdateAbilities();
        }
    }

    /** Restore the vanilla flying speed if it differs. */
    private static void resetFlightSpeed(ServerPlayer player) {
        Abilities abilities = player.getAbilities();
        if (abilities.getFlyingSpeed() != BASE_FLYING_SPEED) {
            abilities.setFlyingSpeed(BASE_FLYING_SPEED);
            player.onUpdateAbilities();
        }
    }

    /** Add the wings' own water-efficiency modifier if absent; touches only our stable id. */
    private static void applyWaterSpeed(ServerPlayer player) {
        AttributeInstance instance = player.getAttribute(Attributes.WATER_MOVEMENT_EFFICIENCY);
        if (instance == null || instance.getModifier(WATER_EFFICIENCY_ID) != null) return;
        // A transient modifier is not saved with the player. It is re-added on the next worn tick
        // whenever it is missing.
        instance.addTransientModifier(new AttributeModifier(WATER_EFFICIENCY_ID,
            RadiantWings.WATER_EFFICIENCY_BONUS, AttributeModifier.Operation.ADD_VALUE));
    }

    /** Drop the water modifier and restore flight speed once the wings come off. Only our stable id is
        removed, and the flying-speed reset is idempotent. */
    private static void revokeSpeedExtras(ServerPlayer player) {
        resetFlightSpeed(player);
        AttributeInstance instance = player.getAttribute(Attributes.WATER_MOVEMENT_EFFICIENCY);
        if (instance != null) instance.removeModifier(WATER_EFFICIENCY_ID);
    }

    /** Keep {@code effect} at least {@code amplifier}. No-op when an equal-or-stronger instance with at
        least 300 ticks left is already active. */
    private static void refresh(ServerPlayer player, Holder<MobEffect> effect, int amplifier, boolean showIcon) {
        MobEffectInstance current = player.getEffect(effect);
        // Effects are applied for 400 ticks and renewed once they fall below 300, so each one is
        // re-added about every 100 ticks.
        if (current != null && current.getAmplifier() >= amplifier && current.getDuration() >= RadiantWings.EFFECT_REFRESH_BELOW_TICKS) {
            return;
        }
        player.addEffect(new MobEffectInstance(effect, RadiantWings.EFFECT_DURATION_TICKS, amplifier, false, false, showIcon));
    }

    private static void tickDrain(ServerPlayer player) {
        if (player.isCreative()) {
            // Creative players pay no upkeep.
            return;
        }
        // Counts only worn, non-creative ticks. The drain fires every 300 of them, which is 15
        // seconds at 20 ticks per second. Taking the wings off removes the timer, so the count
        // restarts.
        int elapsed = DRAIN_TIMER.merge(player.getUUID(), 1, Integer::sum);
        if (elapsed < RadiantWings.HEALTH_DRAIN_INTERVAL_TICKS) return;
        DRAIN_TIMER.put(player.getUUID(), 0);
        drain(player);
    }

    /** Take the constant upkeep cost through {@link StellarDrain}. */
    private static void drain(ServerPlayer player) {
        StellarDrain.apply(player, RadiantWings.HEALTH_DRAIN_AMOUNT);
    }

    /** Boost damage dealt by an active wearer by 60%, whether the wearer is the causing or the direct
        entity of the damage source. The wearer's own damage is not boosted. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        var attacker = activeWielder(source.getEntity());
        if (attacker == null) attacker = activeWielder(source.getDirectEntity());
        // Damage a wearer does to themselves is not boosted.
        if (attacker != null && event.getEntity() != attacker) {
            // For example, 10 becomes 16. Cannon hits count too, since firing requires active
            // wings and the shooter is the source: BASE_DAMAGE times the ruby multiplier, then
            // 1.6.
            event.setAmount(event.getAmount() * RadiantWings.DAMAGE_MULTIPLIER);
        }
    }

    /** The entity as a player if the Radiant Ruby Wings are currently active on it, otherwise null. */
    private static Player activeWielder(Entity entity) {
        return entity instanceof Player player && RadiantWings.isActive(player) ? player : null;
    }
}
