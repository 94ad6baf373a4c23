/*
 * Vetoes anvil combinations where a class card on the left meets an enchanted book on the right
 * that carries an enchantment outside a fixed whitelist. Every other input passes through
 * untouched. An accepted book gets no result here, so vanilla computes the output.
 */
package com.bratebex.fatekaleidliner.classcard;

import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.item.ClassCardItem;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

/**
 * A Class Card only accepts enchanted books whose enchantments are all in a
 * fixed whitelist (sharpness / smite / bane_of_arthropods / multishot). If a
 * book carries any other enchantment, the anvil update is cancelled; all other
 * combinations are left to the vanilla anvil.
 */
@EventBusSubscriber(modid = "fatekaleidliner", bus = EventBusSubscriber.Bus.GAME)
public final class ClassCardAnvilGuard {

	/**
	 * Matched by registry path only, so a matching path passes under any namespace, e.g. both
	 * minecraft:sharpness and x:sharpness.
	 */
	private static final Set<String> ALLOWED_ENCHANTMENTS = Set.of(
			"sharpness",
			"smite",
			"bane_of_arthropods",
			"multishot"
	);

	private ClassCardAnvilGuard() {
	}

	@SubscribeEvent
	public static void onAnvilUpdate(AnvilUpdateEvent event) {
		ItemStack left = event.getLeft();
		ItemStack right = event.getRight();

		if (!(left.getItem() instanceof ClassCardItem)) {
			return;
		}
		if (!right.is(Items.ENCHANTED_BOOK)) {
			return;
		}
		ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(right);

		FateKaleidLiner.LOGGER.info(
				"[FKL-ANVIL] left={} right={} enchants={}",
				left.getItem(), right.getItem(),
				enchantments.keySet().stream()
						.map(h -> h.unwrapKey().map(k -> k.location().getPath()).orElse("?"))
						.toList());

		for (Holder<Enchantment> holder : enchantments.keySet()) {
			// A holder without a registry key maps to the empty path, which is not in the
			// whitelist, so that book is rejected.
			String path = holder.unwrapKey()
					.map(k -> k.location().getPath())
					.orElse("");
			if (!ALLOWED_ENCHANTMENTS.contains(path)) {
				// Cancelling blocks the anvil output entirely, and the first disallowed
				// enchantment ends the check.
				event.setCanceled(true);
				FateKaleidLiner.LOGGER.info(
						"[FKL-ANVIL] rejected enchantment '{}' (not in whitelist {})", path, ALLOWED_ENCHANTMENTS);
				return;
			}
		}

		FateKaleidLiner.LOGGER.info("[FKL-ANVIL] allowed, leaving result to vanilla anvil");
	}

}
