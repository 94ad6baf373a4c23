// Plain stand-in for Minecraft's InventoryScreen (written for the stand-in's client from the mod's effect hooks).
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.neoforge.client.event.GatherEffectScreenTooltipsEvent;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The player's own inventory, opened with the inventory key. Right of the frame it lists the
 * player's effects that show an icon and whose client extension lets them show in the inventory,
 * one 120 × 32 entry each (icon texture {@code <ns>:textures/mob_effect/<path>.png}); the entry
 * under the mouse gets a tooltip of its name and duration, which GatherEffectScreenTooltipsEvent
 * lets mods extend, drawn one line per 10 pixels.
 */
public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private static final int ENTRY_WIDTH = 120;
    private static final int ENTRY_HEIGHT = 32;
    private static final int ENTRY_STEP = 33;

    private final Player player;

    public InventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.translatable("container.crafting"));
        this.player = player;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int x = leftPos + imageWidth + 2;
        int y = topPos;
        MobEffectInstance hovered = null;
        for (MobEffectInstance effect : player.getActiveEffects()) {
            if (!effect.showIcon() || !IClientMobEffectExtensions.of(effect).isVisibleInInventory(effect)) {
                continue;
            }
            ResourceLocation id = effect.getEffect().unwrapKey().orElseThrow().location();
            graphics.fill(x, y, x + ENTRY_WIDTH, y + ENTRY_HEIGHT, 0xFF8B8B8B);
            graphics.blit(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/mob_effect/" + id.getPath() + ".png"),
                    x + 6, y + 7, 0.0F, 0.0F, 18, 18, 18, 18);
            graphics.drawString(font, name(effect), x + 28, y + 6, 0xFFFFFF, true);
            if (mouseX >= x && mouseX < x + ENTRY_WIDTH && mouseY >= y && mouseY < y + ENTRY_HEIGHT) {
                hovered = effect;
            }
            y += ENTRY_STEP;
        }
        if (hovered != null) {
            List<Component> tooltip = new ArrayList<>(List.of(name(hovered), Component.literal(duration(hovered))));
            NeoForge.EVENT_BUS.post(new GatherEffectScreenTooltipsEvent(hovered, tooltip));
            for (int i = 0; i < tooltip.size(); i++) {
                graphics.drawString(font, tooltip.get(i), mouseX + 12, mouseY - 12 + i * 10, 0xFFFFFF, true);
            }
        } else {
            renderTooltip(graphics, mouseX, mouseY);
        }
    }

    /** The effect's translated name, with its level from II up. */
    private static Component name(MobEffectInstance effect) {
        ResourceLocation id = effect.getEffect().unwrapKey().orElseThrow().location();
        Component name = Component.translatable("effect." + id.getNamespace() + "." + id.getPath());
        return effect.getAmplifier() == 0 ? name
                : Component.literal(name.getString() + " " + (effect.getAmplifier() + 1));
    }

    /** Minutes and seconds left, as m:ss. */
    private static String duration(MobEffectInstance effect) {
        int seconds = effect.getDuration() / 20;
        return seconds / 60 + ":" + String.format("%02d", seconds % 60);
    }
}
