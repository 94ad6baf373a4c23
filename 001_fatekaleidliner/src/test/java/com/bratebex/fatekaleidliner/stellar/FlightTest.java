package com.bratebex.fatekaleidliner.stellar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Options;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J8: a survival player holding a ruby may fly, pays mana for it and loses it after a grace time. */
class FlightTest {
    @TempDir
    static Path gameDir;
    static Main.Session game;
    static ServerPlayer player;
    static Options keys;

    @BeforeAll
    static void boot() {
        game = Main.Session.start(gameDir, "Dev");
        player = game.player();
        keys = game.client().options;
        Play.stone(player.serverLevel(), 0, -1, 0);
    }

    /** Ruby in hand, back on the stone, full mana, then a double tap of jump to take off. */
    @BeforeEach
    void takeOff() {
        player.moveTo(0.5, 0, 0.5, 0, 0);
        Play.wield(player, ModItems.RUBY.get(), null);
        PlayerMana.set(player, 500);
        game.tick(3);
        assertTrue(player.getAbilities().mayfly);
        Play.tap(game, keys.keyJump);
        Play.tap(game, keys.keyJump);
        assertTrue(player.getAbilities().flying);
    }

    @Test
    void flightCostsManaAndEndsSixHundredTicksAfterLettingGoOfTheRuby() {
        Play.toManaRegen(game);
        double mana = PlayerMana.get(player);
        game.tick(20);
        assertEquals(mana - 1, PlayerMana.get(player));
        keys.keySprint.setDown(true);
        keys.keyUp.setDown(true);
        game.tick(20);
        keys.keyUp.setDown(false);
        keys.keySprint.setDown(false);
        assertEquals(mana - 4, PlayerMana.get(player));

        player.getInventory().selected = 1;
        game.newMessages();
        game.tick(500);
        Component warning = Component.translatable("message.fatekaleidliner.flight_ending");
        assertFalse(Play.shown(game, warning));
        game.tick();
        assertTrue(Play.shown(game, warning));
        game.tick(99);
        assertTrue(player.getAbilities().mayfly);
        game.tick();
        Abilities abilities = player.getAbilities();
        assertFalse(abilities.mayfly || abilities.flying);
    }

    @Test
    void runningOutOfManaEndsFlightWithAWarning() {
        Play.toManaRegen(game);
        PlayerMana.set(player, 0);
        game.newMessages();
        game.tick(20);
        assertFalse(player.getAbilities().flying);
        assertTrue(Play.shown(game, Component.translatable("tooltip.fatekaleidliner.not_enough_mana")
                .withStyle(ChatFormatting.RED)));
    }
}
