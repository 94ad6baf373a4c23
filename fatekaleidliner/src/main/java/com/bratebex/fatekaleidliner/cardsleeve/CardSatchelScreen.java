package com.bratebex.fatekaleidliner.cardsleeve;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * The satchel's container screen: the 3×3 card grid above the player's inventory, in the default
 * 176×166 container frame the menu's slot positions are laid out for.
 */
public class CardSatchelScreen extends AbstractContainerScreen<CardSatchelMenu> {

	private static final ResourceLocation TEXTURE =
			ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "textures/gui/card_satchel.png");

	public CardSatchelScreen(CardSatchelMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// The background and slots come from the superclass; the hovered item's tooltip goes on top.
		super.render(graphics, mouseX, mouseY, partialTick);
		this.renderTooltip(graphics, mouseX, mouseY);
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		// The frame fills the top-left imageWidth × imageHeight of a 256×256 texture.
		graphics.blit(TEXTURE, this.leftPos, this.topPos, 0.0F, 0.0F, this.imageWidth, this.imageHeight, 256, 256);
	}
}
