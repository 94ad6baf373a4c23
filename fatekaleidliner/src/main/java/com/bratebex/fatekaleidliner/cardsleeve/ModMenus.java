/*
 * Holds the deferred register for this mod's menu types, with the card satchel as its only entry.
 * MENUS must be registered on the mod bus for the holder to resolve.
 */
package com.bratebex.fatekaleidliner.cardsleeve;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registry of the menu types this mod opens. */
public final class ModMenus {

	public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(
			Registries.MENU, "fatekaleidliner");

	/**
	 * The client-side factory ignores the extra buffer and builds the menu with an empty stack.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<CardSatchelMenu>> CARD_SATCHEL =
			MENUS.register("card_satchel", () -> IMenuTypeExtension.create(
					(id, inventory, buf) -> new CardSatchelMenu(id, inventory, ItemStack.EMPTY)
			));

	private ModMenus() {
	}
}
