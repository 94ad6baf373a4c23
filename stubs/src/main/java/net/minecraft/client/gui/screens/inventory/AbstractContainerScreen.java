// Plain stand-in for Minecraft's AbstractContainerScreen (written from the mod's calls alone).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The screen of an open menu: a centred imageWidth × imageHeight frame (drawn by
 * {@link #renderBg}), the items of the menu's slots on it, and the title labels.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** The darkened world, then the frame ({@link #renderBg}). */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            graphics.renderItem(slot.getItem(), x, y);
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) {
                hoveredSlot = slot;
            }
        }
        graphics.drawString(font, title, leftPos + 8, topPos + 6, 0x404040, false);
        graphics.drawString(font, playerInventoryTitle, leftPos + 8, topPos + imageHeight - 94, 0x404040, false);
    }

    /** The menu this screen shows. */
    public T getMenu() {
        return menu;
    }

    /** A click on a slot clicks it in the menu (as the player whose menu it is); elsewhere, the widgets get it. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            if (mouseX >= x - 1 && mouseX < x + 17 && mouseY >= y - 1 && mouseY < y + 17) {
                ServerPlayer serverPlayer = minecraft.getServerPlayer();
                menu.clicked(slot.index, serverPlayer != null && serverPlayer.containerMenu == menu ? serverPlayer : minecraft.player);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** Shows the name of the item under the mouse, if any. */
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (hoveredSlot == null) {
            return;
        }
        ItemStack stack = hoveredSlot.getItem();
        if (!stack.isEmpty()) {
            graphics.drawString(font, stack.getHoverName(), mouseX + 12, mouseY - 12, 0xFFFFFF, true);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Closing the screen closes its menu: the server player's, when it is the one open there. */
    @Override
    public void removed() {
        ServerPlayer serverPlayer = minecraft.getServerPlayer();
        if (serverPlayer != null && serverPlayer.containerMenu == menu) {
            serverPlayer.closeContainer();
        } else if (minecraft.player != null) {
            menu.removed(minecraft.player);
        }
    }
}
