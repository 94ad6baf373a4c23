/*
 * HUD and inventory-screen tests on one shared world, reset after each, that check what the GUI
 * graphics recorded. The mana bar shows only while a ruby is carried outside creative. The heart
 * HUD shows a charge bar and then the seconds left. With the wings on, the speed and haste icons
 * are hidden and the mod's effect tooltip gains its extra lines.
 */
package com.bratebex.fatekaleidliner.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J23: the mana bar, the heart HUD, and the effect list and tooltip of the inventory. */
class HudAndScreensTest {
    @TempDir static Path dir;
    static Game g;

    @BeforeAll static void boot() { g = Game.boot(dir).floor(0, 8, -8, 24).at(0.5, 1, 0.5); g.frames(2); }

    @AfterEach void reset() { g.reset(); }

    /**
     * Keeps only blit draws whose texture path contains the given fragment.
     */
    static List<GuiGraphics.Drawn> blits(GuiGraphics gui, String path) {
        return gui.drawn().stream().filter(d -> d.kind().equals("blit") && d.texture().getPath().contains(path)).toList();
    }

    @Test void manaBarDrawsTheManaWhileARubyIsCarriedOutsideCreative() {
        g.hands(ItemStack.EMPTY, ItemStack.EMPTY);
        // The ruby sits in slot 20, not in a hand; carrying it is enough to show the bar.
        g.player().getInventory().setItem(20, new ItemStack(ModItems.RUBY.get()));
        GuiGraphics gui = g.frames(12);
        List<GuiGraphics.Drawn> bar = blits(gui, "textures/gui/mana_bar_");
        // Two bar blits. The second one's width is the mana fraction times 84, so half mana gives
        // 42.
        assertEquals(2, bar.size());
        assertEquals(Math.round(PlayerMana.fraction(g.player()) * 84), bar.get(1).width());
        // The text is the rounded mana over 1000.
        assertTrue(Game.texts(gui).contains(Math.round(PlayerMana.get(g.player())) + "/1000"), Game.texts(gui).toString());

        g.player().setGameMode(GameType.CREATIVE);
        assertTrue(blits(g.frames(1), "mana_bar").isEmpty());
        g.player().setGameMode(GameType.SURVIVAL);
        g.player().getInventory().setItem(20, ItemStack.EMPTY);
        // With the ruby gone, the bar is absent after 12 frames.
        assertTrue(blits(g.frames(12), "mana_bar").isEmpty());
    }

    @Test void heartHudShowsTheChargeBarThenTheSecondsLeftOfTheHeart() {
        g.assassin();
        g.frames(2);
        // A second player 6 blocks ahead serves as the heart's target.
        g.join("Target", 0.5, 1, 6.5);
        // Sneak is pressed one frame before use; after 10 frames of charging, at least two fills
        // and the charge text are drawn.
        g.client().options.keyShift.setDown(true);
        g.frames(1);
        g.client().options.keyUse.setDown(true);
        GuiGraphics gui = g.frames(10);
        assertTrue(gui.count("fill") >= 2);
        assertTrue(Game.texts(gui).contains("妄想心音 · 蓄力中"), Game.texts(gui).toString());

        // Use is held for 42 frames in all and then released; 30 frames later the HUD shows the
        // seconds-left text for 30 seconds.
        g.frames(32);
        g.client().options.keyUse.setDown(false);
        gui = g.frames(30);
        g.client().options.keyShift.setDown(false);
        assertTrue(Game.texts(gui).contains("右键捏碎 · 剩余 30 秒"), Game.texts(gui).toString());
    }

    @Test void wingsHideSpeedAndHasteIconsAndStellarFormGetsSixTooltipLines() {
        // Speed and haste from elsewhere (a potion) keep their icons, unless the wings are on.
        g.player().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 2400, 3, false, true, true));
        g.player().addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 2400, 3, false, true, true));
        g.wings();
        g.frames(2);
        // Pressing the inventory key for one frame opens the InventoryScreen.
        g.client().options.keyInventory.setDown(true);
        g.frames(1);
        g.client().options.keyInventory.setDown(false);
        assertInstanceOf(InventoryScreen.class, g.client().screen);
        GuiGraphics gui = g.frames(1);
        assertTrue(blits(gui, "mob_effect/speed").isEmpty());
        assertTrue(blits(gui, "mob_effect/haste").isEmpty());
        GuiGraphics.Drawn icon = blits(gui, "mob_effect/stellar_form").get(0);

        // The icon's GUI coordinates are doubled to get window pixels at the GUI scale this test
        // runs at; the added 4 lands inside the icon.
        g.client().mouseHandler.setPos(icon.x() * 2 + 4, icon.y() * 2 + 4);
        List<String> tooltip = Game.texts(g.frames(1));
        // The last seven tooltip lines are a blank separator followed by the six translated lines
        // checked below.
        List<String> added = tooltip.subList(tooltip.size() - 7, tooltip.size());
        assertEquals("", added.get(0));
        for (String key : List.of("desc", "speed", "haste", "damage", "cost", "cannon"))
            assertTrue(added.contains(Component.translatable("tooltip.fatekaleidliner.stellar_form." + key).getString()), key);

        // With a plain ruby put in the main hand, each icon is drawn exactly once again.
        g.hands(new ItemStack(ModItems.RUBY.get()), ItemStack.EMPTY);
        gui = g.frames(1);
        assertEquals(1, blits(gui, "mob_effect/speed").size());
        assertEquals(1, blits(gui, "mob_effect/haste").size());
    }
}
