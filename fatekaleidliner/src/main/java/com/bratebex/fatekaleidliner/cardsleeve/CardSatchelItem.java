package com.bratebex.fatekaleidliner.cardsleeve;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

/**
 * A satchel of class cards. Using it opens the card_satchel menu; its slots are kept on the stack
 * in {@link ModDataComponents#SATCHEL_CONTENTS}.
 */
public class CardSatchelItem extends Item {

	/** Slot count; the class card panel shows these nine as its 3×3 grid. */
	public static final int SIZE = 9;

	public CardSatchelItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack satchel = player.getItemInHand(hand);
		// The server opens the menu; the client builds its copy from the menu type's factory.
		if (!level.isClientSide) {
			player.openMenu(new SimpleMenuProvider(
					(id, inventory, p) -> new CardSatchelMenu(id, inventory, satchel),
					Component.translatable("container.fatekaleidliner.card_satchel")));
		}
		return InteractionResultHolder.sidedSuccess(satchel, level.isClientSide);
	}

	/**
	 * The satchel's slots in order, empty ones included, so index i is card index i. The stacks
	 * are copies: changing them does not change the satchel. Any other stack reads as an empty
	 * satchel.
	 */
	public static List<ItemStack> contents(ItemStack satchel) {
		NonNullList<ItemStack> slots = NonNullList.withSize(SIZE, ItemStack.EMPTY);
		if (!satchel.isEmpty() && satchel.getItem() instanceof CardSatchelItem) {
			satchel.getOrDefault(ModDataComponents.SATCHEL_CONTENTS.get(), ItemContainerContents.EMPTY).copyInto(slots);
		}
		return slots;
	}

	/** Stores the given slots on the satchel, in order. */
	static void store(ItemStack satchel, List<ItemStack> slots) {
		satchel.set(ModDataComponents.SATCHEL_CONTENTS.get(), ItemContainerContents.fromItems(slots));
	}
}
