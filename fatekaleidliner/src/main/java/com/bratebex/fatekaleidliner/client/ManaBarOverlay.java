package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.attribute.ModAttributes;
import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.item.RubyItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Mana bar drawn directly above the hunger bar while the player carries a ruby.
 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class ManaBarOverlay {
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "textures/gui/mana_bar_background.png");
    private static final ResourceLocation PROGRESS =
            ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "textures/gui/mana_bar_progress.png");

    private static final int BAR_WIDTH = 84;
    private static final int BAR_HEIGHT = 5;

    /** Empty pixel rows between this bar and vanilla's hunger bar. */
    private static final int MARGIN_ABOVE_HUNGER = 1;

    /** The hunger bar's right edge sits at {@code guiWidth/2 + 91}; the mana bar aligns to it. */
    private static final int HUNGER_RIGHT_OFFSET = 91;

    /**
     * Distance between the hunger row and the screen bottom (gui pixels). Vanilla uses icon row
     * {@code top = guiHeight - 39}.
     */
    private static final int HUNGER_ROW_FROM_BOTTOM = 39;
    /** Vanilla {@code Font#lineHeight}. */
    private static final int FONT_LINE_HEIGHT = 9;
    private static final int FONT_GLYPH_HEIGHT = 8;
    /** Opaque white. */
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    /**
     * Number of frames the ruby scan result is reused before the inventory is scanned again.
     */
    private static final int RUBY_CHECK_INTERVAL_FRAMES = 10;
    private static int rubyFramesUntilCheck;
    private static boolean rubyCached;
    private static LocalPlayer rubyCachedPlayer;

    private ManaBarOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;

        // Nothing is drawn while the HUD is hidden or any screen is open.
        if (player == null || minecraft.options.hideGui || minecraft.screen != null) {
            return;
        }

        // No bar in creative or spectator mode.
        if (player.isCreative() || player.isSpectator()) {
            return;
        }

        // Only shown while a ruby is held or somewhere in the inventory.
        if (!carriesRuby(player)) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        // For example, a GUI width of 427 puts the right edge at 213 + 91 = 304 and the left edge
        // at 220.
        int barRightEdge = graphics.guiWidth() / 2 + HUNGER_RIGHT_OFFSET;
        int barLeftEdge = barRightEdge - BAR_WIDTH;
        // For example, a GUI height of 240 puts the bottom at 240 - 39 - 1 = 200 and the top at
        // 195.
        int manaBottom = graphics.guiHeight() - HUNGER_ROW_FROM_BOTTOM - MARGIN_ABOVE_HUNGER;
        int barTop = manaBottom - BAR_HEIGHT;

        graphics.blit(BACKGROUND, barLeftEdge, barTop, 0.0F, 0.0F, BAR_WIDTH, BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT);
        // The fraction is scaled to 84 px, so 0.5 gives 42. The blit below crops the progress
        // texture rather than stretching it, and a width of 0 skips the draw.
        int progressWidth = Math.round(PlayerMana.fraction(player) * BAR_WIDTH);
        if (progressWidth > 0) {
            graphics.blit(PROGRESS, barLeftEdge, barTop, 0.0F, 0.0F, progressWidth, BAR_HEIGHT, BAR_WIDTH, BAR_HEIGHT);
        }
        drawManaText(graphics, player, barLeftEdge, barTop);
    }

    private static boolean carriesRuby(LocalPlayer player) {
        // The cache is keyed on player identity, so a new LocalPlayer instance forces a rescan. A
        // scan sets the counter to 10, and the next 10 frames reuse the result, so the inventory
        // is scanned every 11th frame. A ruby gained or lost shows up late by up to that many
        // frames.
        if (rubyCachedPlayer == player && rubyFramesUntilCheck > 0) {
            rubyFramesUntilCheck--;
            return rubyCached;
        }
        rubyCachedPlayer = player;
        rubyFramesUntilCheck = RUBY_CHECK_INTERVAL_FRAMES;

        boolean found = player.getMainHandItem().getItem() instanceof RubyItem
                || player.getOffhandItem().getItem() instanceof RubyItem;
        if (!found) {
            Inventory inv = player.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                if (inv.getItem(i).getItem() instanceof RubyItem) {
                    found = true;
                    break;
                }
            }
        }
        rubyCached = found;
        return found;
    }

    private static void drawManaText(GuiGraphics graphics, LocalPlayer player, int barLeftEdge, int barTop) {
        int mana = (int) Math.round(PlayerMana.get(player));
        // The displayed maximum is fixed at 1000.
        int maxMana = (int) Math.round(ModAttributes.MAX_MANA);
        String text = mana + "/" + maxMana;
        Font font = Minecraft.getInstance().font;
        // Text wider than the 84 px bar starts left of the bar.
        int textX = barLeftEdge + (BAR_WIDTH - font.width(text)) / 2;
        // Center the glyphs vertically on the bar.
        int textY = barTop + Math.floorDiv(BAR_HEIGHT - FONT_GLYPH_HEIGHT, 2);

        // shadow = true: drawn with a drop shadow.
        graphics.drawString(font, text, textX, textY, TEXT_COLOR, true);
    }
}
