package com.bratebex.fatekaleidliner.cardsleeve;

import com.bratebex.fatekaleidliner.item.ClassCardItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The satchel's nine slots as a 3×3 grid above the player's inventory. Every change is written
 * back into the satchel stack, so the cards are on the satchel even while the menu is open.
 * <p>
 * On the client the menu is built around an empty stack (see {@link ModMenus}); its slots are then
 * filled by the server's menu sync and nothing is written back.
 */
public class CardSatchelMenu extends AbstractContainerMenu {

	private static final int GRID_X = 62;
	private static final int GRID_Y = 17;
	private static final int INVENTORY_X = 8;
	private static final int INVENTORY_Y = 84;
	private static final int HOTBAR_Y = 142;
	private static final int SLOT_SIZE = 18;

	private final ItemStack satchel;
	private final SimpleContainer cards;
	/** False while the slots are filled from the satchel, which needs no write back. */
	private boolean loaded;

	public CardSatchelMenu(int id, Inventory inventory, ItemStack satchel) {
		super(ModMenus.CARD_SATCHEL.get(), id);
		this.satchel = satchel;
		this.cards = new SimpleContainer(CardSatchelItem.SIZE) {
			@Override
			public void setChanged() {
				super.setChanged();
				save();
			}
		};
		// Filled before the slots exist. setItem marks the container changed, which must not store
		// the half-filled slots back.
		List<ItemStack> contents = CardSatchelItem.contents(satchel);
		for (int i = 0; i < CardSatchelItem.SIZE; i++) {
			this.cards.setItem(i, contents.get(i));
		}
		this.loaded = true;

		// Satchel slots 0..8, row by row, so slot i is card index i. Only class cards fit.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				this.addSlot(new Slot(this.cards, row * 3 + col, GRID_X + col * SLOT_SIZE, GRID_Y + row * SLOT_SIZE) {
					@Override
					public boolean mayPlace(ItemStack stack) {
						return stack.getItem() instanceof ClassCardItem;
					}
				});
			}
		}
		// Player inventory 9..35, then the hotbar 0..8.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				this.addSlot(new Slot(inventory, 9 + row * 9 + col,
						INVENTORY_X + col * SLOT_SIZE, INVENTORY_Y + row * SLOT_SIZE));
			}
		}
		for (int col = 0; col < 9; col++) {
			this.addSlot(new Slot(inventory, col, INVENTORY_X + col * SLOT_SIZE, HOTBAR_Y));
		}
	}

	/** Writes the nine slots back into the satchel. The client's empty stand-in stays untouched. */
	private void save() {
		if (!this.loaded || this.satchel.isEmpty()) {
			return;
		}
		List<ItemStack> slots = new ArrayList<>(CardSatchelItem.SIZE);
		for (int i = 0; i < CardSatchelItem.SIZE; i++) {
			slots.add(this.cards.getItem(i).copy());
		}
		CardSatchelItem.store(this.satchel, slots);
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = this.slots.get(index);
		if (!slot.hasItem()) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = slot.getItem();
		ItemStack moved = stack.copy();
		// Satchel slots go to the inventory (hotbar end first); inventory slots go to the satchel.
		if (index < CardSatchelItem.SIZE) {
			if (!this.moveItemStackTo(stack, CardSatchelItem.SIZE, this.slots.size(), true)) {
				return ItemStack.EMPTY;
			}
		} else if (!this.moveItemStackTo(stack, 0, CardSatchelItem.SIZE, false)) {
			return ItemStack.EMPTY;
		}
		if (stack.isEmpty()) {
			slot.set(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		return moved;
	}

	/**
	 * Open while the satchel is still in one of the player's hands, the stack it was opened from.
	 */
	@Override
	public boolean stillValid(Player player) {
		if (this.satchel.isEmpty()) {
			// The client's copy has no satchel to check; the server decides.
			return player.level().isClientSide;
		}
		return player.getMainHandItem() == this.satchel || player.getOffhandItem() == this.satchel;
	}

	/** Stores once more on close, in case a slot stack was changed without marking the container. */
	@Override
	public void removed(Player player) {
		super.removed(player);
		save();
	}
}
