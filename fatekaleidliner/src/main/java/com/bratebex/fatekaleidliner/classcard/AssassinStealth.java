package com.bratebex.fatekaleidliner.classcard;

import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side stealth/clone management for transformed players. Stealth ends
 * on attack or when damaged.
 */
@EventBusSubscriber(modid = "fatekaleidliner", bus = EventBusSubscriber.Bus.GAME)
public final class AssassinStealth {

	public static final double ENTER_COST = 30.0;
	public static final double UPKEEP_COST = 15.0;
	/**
	 * Also the invisibility duration granted, so one fresh effect lasts a full upkeep cycle.
	 */
	public static final long CYCLE_TICKS = 600L; // 30s per upkeep cycle
	/** Re-grant invisibility when its remaining duration drops below this. */
	private static final int REFRESH_THRESHOLD = 100;

	/** uuid -> game tick stealth was entered (only present while stealthed). */
	private static final Map<UUID, Long> STEALTH_SINCE = new HashMap<>();

	private AssassinStealth() {
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (!TransformState.isTransformed(player)) {
			// A player who is not transformed keeps no stealth entry.
			STEALTH_SINCE.remove(player.getUUID());
			return;
		}

		UUID id = player.getUUID();
		long now = player.level().getGameTime();
		// Any invisibility counts as stealth, including a potion's. Such a player can't enter
		// stealth and goes straight to upkeep.
		boolean invisible = player.hasEffect(MobEffects.INVISIBILITY);
		boolean holdingDagger = player.getMainHandItem().getItem() == ModItems.ASSASSIN_DAGGER.get()
				|| player.getOffhandItem().getItem() == ModItems.ASSASSIN_DAGGER.get();

		// Enter stealth: holding a dagger while sprinting, not already stealthed.
		if (!invisible && holdingDagger && player.isSprinting()) {
			// Entering costs 30. If unaffordable, nothing happens, and the attempt repeats each
			// tick while the player keeps sprinting.
			if (PlayerMana.consume(player, ENTER_COST)) {
				refreshInvisibility(player);
				STEALTH_SINCE.put(id, now);
				spawnClone(player);
				FateKaleidLiner.LOGGER.info("[FKL-CARD] {} entered stealth", player.getName().getString());
			}
			// Returns even on failure, so upkeep never runs on the tick stealth starts.
			return;
		}

		// Invisibility expired or was removed, so the cycle clock is dropped.
		if (!invisible) {
			STEALTH_SINCE.remove(id);
			return;
		}

		// Stealthed: re-grant invisibility before it runs out, and drain upkeep
		// mana every CYCLE_TICKS; running out of mana ends stealth.
		MobEffectInstance current = player.getEffect(MobEffects.INVISIBILITY);
		// Refreshing below 100 ticks keeps the effect from lapsing between upkeep cycles.
		if (current != null && current.getDuration() < REFRESH_THRESHOLD) {
			refreshInvisibility(player);
		}

		// An invisible player with no entry, such as one who relogged, starts a new cycle from
		// now.
		long since = STEALTH_SINCE.computeIfAbsent(id, k -> now);
		int guard = 0;
		// Catches up at most 8 missed cycles per tick, 15 mana each; for example, 1200 ticks
		// behind costs 30 over two passes.
		while (now - since >= CYCLE_TICKS && guard++ < 8) {
			if (!PlayerMana.consume(player, UPKEEP_COST)) {
				endStealth(player);
				return;
			}
			// Advances by whole cycles instead of jumping to now, so the upkeep schedule keeps its
			// phase.
			since += CYCLE_TICKS;
			STEALTH_SINCE.put(id, since);
			refreshInvisibility(player);
		}
	}

	/** Re-grant the vanilla invisibility effect, replacing any existing instance. */
	private static void refreshInvisibility(ServerPlayer player) {
		player.addEffect(new MobEffectInstance(
				MobEffects.INVISIBILITY, (int) CYCLE_TICKS, 0, false, false, false));
	}

	private static void spawnClone(ServerPlayer player) {
		// Placed at the player's position and yaw, with pitch 0.
		AssassinCloneEntity clone = new AssassinCloneEntity(ModAssassinEntities.ASSASSIN_CLONE.get(), player.level());
		clone.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0);
		// The renderer resolves the skin by the name; the UUID records the owner.
		clone.setOwnerName(player.getName().getString());
		clone.setOwner(player.getUUID());
		// Once added, the clone removes itself after its own 30-second lifetime.
		player.level().addFreshEntity(clone);
		FateKaleidLiner.LOGGER.info("[FKL-CARD] spawned assassin clone at {}",
				player.blockPosition().toShortString());
	}

	/** Removes invisibility and forgets when stealth was entered. */
	public static void endStealth(ServerPlayer player) {
		// Removing the effect is what ends stealth. The map entry is only the upkeep clock.
		player.removeEffect(MobEffects.INVISIBILITY);
		STEALTH_SINCE.remove(player.getUUID());
	}

	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent event) {
		if (event.getEntity() instanceof ServerPlayer player && player.hasEffect(MobEffects.INVISIBILITY)) {
			endStealth(player);
			FateKaleidLiner.LOGGER.info("[FKL-CARD] {} attacked, stealth broken", player.getName().getString());
		}
	}

	@SubscribeEvent
	public static void onDamaged(LivingDamageEvent.Post event) {
		// Post fires after damage is applied, so any hit, including environmental damage, ends
		// stealth.
		if (event.getEntity() instanceof ServerPlayer player && player.hasEffect(MobEffects.INVISIBILITY)) {
			endStealth(player);
			FateKaleidLiner.LOGGER.info("[FKL-CARD] {} took damage, stealth broken", player.getName().getString());
		}
	}

	@SubscribeEvent
	public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		// Keeps the static map from holding players who left. computeIfAbsent rebuilds the entry
		// if they return still invisible.
		STEALTH_SINCE.remove(event.getEntity().getUUID());
	}
}
