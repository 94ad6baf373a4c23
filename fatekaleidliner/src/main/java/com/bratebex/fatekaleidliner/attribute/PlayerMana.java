package com.bratebex.fatekaleidliner.attribute;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

/**
 * Static helpers to read and mutate a player's {@code mana} attribute.
 *
 * All mutations go through {@code AttributeInstance#setBaseValue}, clamped to
 * {@code [0, ModAttributes.MAX_MANA]}.
 *
 * Creative players are exempt from consumption (see {@link #has}/{@link #consume}).
 */
public final class PlayerMana {

	private PlayerMana() {
	}

	/** Current mana, or {@link ModAttributes#DEFAULT_MANA} if the attribute is missing. */
	public static double get(Player player) {
		AttributeInstance instance = player.getAttribute(ModAttributes.MANA);
		// With no attribute instance, reads report 500 while set() is a no-op.
		return instance == null ? ModAttributes.DEFAULT_MANA : instance.getValue();
	}

	/** Sets mana, clamped to {@code [0, ModAttributes.MAX_MANA]}. */
	public static void set(Player player, double value) {
		AttributeInstance instance = player.getAttribute(ModAttributes.MANA);
		if (instance != null) {
			// Clamped here so callers may pass any value; for example, 995 plus 10 stores 1000 and
			// -5 stores 0.
			instance.setBaseValue(Mth.clamp(value, 0.0, ModAttributes.MAX_MANA));
		}
	}

	/**
	 * Adds mana (negative to subtract), clamped to the cap.
	 *
	 * @return the amount actually applied (may be smaller near the cap)
	 */
	public static double add(Player player, double amount) {
		double before = get(player);
		set(player, before + amount);
		// At 995, add(10) stores 1000 and returns 5. At 3, add(-10) stores 0 and returns -3.
		return get(player) - before;
	}

	private static boolean spendsNothing(Player player) {
		return player.isCreative();
	}

	/** Whether the player can afford {@code cost} mana (creative players always can). */
	public static boolean has(Player player, double cost) {
		// Holding exactly the cost counts as affordable, matching consume().
		return spendsNothing(player) || get(player) >= cost;
	}

	/**
	 * Spends {@code cost} mana. Creative players spend nothing and always succeed.
	 *
	 * @return {@code false} if the player cannot afford it (nothing is spent)
	 */
	public static boolean consume(Player player, double cost) {
		if (spendsNothing(player)) {
			return true;
		}
		double current = get(player);
		// Nothing is spent on failure. Spending the exact cost leaves 0.
		if (current < cost) {
			return false;
		}
		set(player, current - cost);
		return true;
	}

	public static float fraction(Player player) {
		// For example, 250 mana gives 0.25. The clamp keeps the result within 0..1.
		return (float) Mth.clamp(get(player) / ModAttributes.MAX_MANA, 0.0, 1.0);
	}

	/** Actionbar feedback shown when a spend can't be afforded. */
	public static void warnNotEnoughMana(Player player) {
		// Passing true shows the message on the actionbar instead of in chat.
		player.displayClientMessage(Component.translatable("tooltip.fatekaleidliner.not_enough_mana")
				.withStyle(ChatFormatting.RED), true);
	}
}
