package com.bratebex.fatekaleidliner.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.cardsleeve.ModDataComponents;
import com.bratebex.fatekaleidliner.classcard.ClassCardPayloads;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J23: the mana bar, the heart HUD, and the effect list and tooltip of the inventory. */
class HudAndScreensTest {
    @TempDir static Path dir;
    static ClientPlay g;

    @BeforeAll static void boot() { g = new ClientPlay(dir); }

    @AfterEach void reset() { g.reset(); }

    static List<GuiGraphics.Drawn> blits(GuiGraphics gui, String path) {
        return gui.drawn().stream().filter(d -> d.kind().equals("blit") && d.texture().getPath().contains(path)).toList();
    }

    @Test void manaBarDrawsTheManaWhileARubyIsCarriedOutsideCreative() {
        g.hands(ItemStack.EMPTY, ItemStack.EMPTY);
        g.p().getInventory().setItem(20, new ItemStack(ModItems.RUBY.get()));
        GuiGraphics gui = g.frames(12);
        List<GuiGraphics.Drawn> bar = blits(gui, "textures/gui/mana_bar_");
        assertEquals(2, bar.size());
        assertEquals(Math.round(PlayerMana.fraction(g.p()) * 84), bar.get(1).width());
        assertTrue(ClientPlay.texts(gui).contains(Math.round(PlayerMana.get(g.p())) + "/1000"), ClientPlay.texts(gui).toString());

        g.p().setGameMode(GameType.CREATIVE);
        assertTrue(blits(g.frames(1), "mana_bar").isEmpty());
        g.p().setGameMode(GameType.SURVIVAL);
        g.p().getInventory().setItem(20, ItemStack.EMPTY);
        assertTrue(blits(g.frames(12), "mana_bar").isEmpty());
    }

    @Test void heartHudShowsTheChargeBarThenTheSecondsLeftOfTheHeart() {
        ItemStack satchel = new ItemStack(ModItems.CLASS_CARD_SATCHEL.get());
        satchel.set(ModDataComponents.SATCHEL_CONTENTS.get(), ItemContainerContents.fromItems(List.of(new ItemStack(ModItems.ASSASSIN_CARD.get()))));
        g.p().getInventory().setItem(9, satchel);
        g.hands(ItemStack.EMPTY, new ItemStack(ModItems.RUBY.get()));
        ClassCardPayloads.sendTransformRequest(0);
        g.frames(2);
        g.other("Target", 6.5);
        g.mc().options.keyShift.setDown(true);
        g.frames(1);
        g.mc().options.keyUse.setDown(true);
        GuiGraphics gui = g.frames(10);
        assertTrue(gui.count("fill") >= 2);
        assertTrue(ClientPlay.texts(gui).contains("妄想心音 · 蓄力中"), ClientPlay.texts(gui).toString());

        g.frames(32);
        g.mc().options.keyUse.setDown(false);
        gui = g.frames(30);
        g.mc().options.keyShift.setDown(false);
        assertTrue(ClientPlay.texts(gui).contains("右键捏碎 · 剩余 30 秒"), ClientPlay.texts(gui).toString());
    }

    @Test void wingsHideSpeedAndHasteIconsAndStellarFormGetsSixTooltipLines() {
        // Speed and haste from elsewhere (a potion) keep their icons, unless the wings are on.
        g.p().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 2400, 3, false, true, true));
        g.p().addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 2400, 3, false, true, true));
        g.wings();
        g.frames(2);
        g.mc().options.keyInventory.setDown(true);
        g.frames(1);
        g.mc().options.keyInventory.setDown(false);
        assertInstanceOf(InventoryScreen.class, g.mc().screen);
        GuiGraphics gui = g.frames(1);
        assertTrue(blits(gui, "mob_effect/speed").isEmpty());
        assertTrue(blits(gui, "mob_effect/haste").isEmpty());
        GuiGraphics.Drawn icon = blits(gui, "mob_effect/stellar_form").get(0);

        g.mc().mouseHandler.setPos(icon.x() * 2 + 4, icon.y() * 2 + 4);
        List<String> tooltip = ClientPlay.texts(g.frames(1));
        List<String> added = tooltip.subList(tooltip.size() - 7, tooltip.size());
        assertEquals("", added.get(0));
        for (String key : List.of("desc", "speed", "haste", "damage", "cost", "cannon"))
            assertTrue(added.contains(Component.translatable("tooltip.fatekaleidliner.stellar_form." + key).getString()), key);

        g.hands(new ItemStack(ModItems.RUBY.get()), ItemStack.EMPTY);
        gui = g.frames(1);
        assertEquals(1, blits(gui, "mob_effect/speed").size());
        assertEquals(1, blits(gui, "mob_effect/haste").size());
    }
}
