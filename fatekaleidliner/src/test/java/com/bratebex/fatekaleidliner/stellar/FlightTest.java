/*
 * Checks the ruby's flight grant on a shared game. Before each test the player is put back on the
 * stone with the ruby and 500 mana, then takes off with a double tap of jump. The tests cover the
 * mana cost of flying, the end of flight once the ruby leaves the hand, the end when mana runs
 * out, and that a grant saved with the player still ends after it is loaded on a fresh player.
 */
package com.bratebex.fatekaleidliner.stellar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.item.ModItems;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Options;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J8: a survival player holding a ruby may fly, pays mana for it and loses it after a grace time. */
class FlightTest {
    @TempDir
    static Path gameDir;
    static Game g;
    static ServerPlayer player;
    static Options keys;

    @BeforeAll
    static void boot() {
        g = Game.boot(gameDir).floor(-1, 0, 0, 0);
        player = g.player();
        keys = g.client().options;
    }

    /** Ruby in hand, back on the stone, full mana, then a double tap of jump to take off. */
    @BeforeEach
    void takeOff() {
        player.moveTo(0.5, 0, 0.5, 0, 0);
        g.hands(new ItemStack(ModItems.RUBY.get()), ItemStack.EMPTY);
        PlayerMana.set(player, 500);
        // Three ticks with the ruby must grant mayfly, and two jump taps in a row then start
        // flying.
        g.session.tick(3);
        assertTrue(player.getAbilities().mayfly);
        g.tap(keys.keyJump);
        g.tap(keys.keyJump);
        assertTrue(player.getAbilities().flying);
    }

    @Test
    void flightCostsManaAndEndsSixHundredTicksAfterLettingGoOfTheRuby() {
        g.afterRegen(0);
        double mana = PlayerMana.get(player);
        g.session.tick(20);
        // Hovering 20 ticks costs 1 mana. Twenty more ticks sprinting forward cost 3 more, for 4
        // in total.
        assertEquals(mana - 1, PlayerMana.get(player));
        keys.keySprint.setDown(true);
        keys.keyUp.setDown(true);
        g.session.tick(20);
        keys.keyUp.setDown(false);
        keys.keySprint.setDown(false);
        assertEquals(mana - 4, PlayerMana.get(player));

        // Selecting hotbar slot 1 takes the ruby out of the hand.
        player.getInventory().selected = 1;
        g.session.newMessages();
        // Traced: no warning after 500 ticks, the warning at 501, mayfly still set at 600, and
        // both mayfly and flying gone at 601.
        g.session.tick(500);
        Component warning = Component.translatable("message.fatekaleidliner.flight_ending");
        assertFalse(g.shown(warning));
        g.session.tick();
        assertTrue(g.shown(warning));
        g.session.tick(99);
        assertTrue(player.getAbilities().mayfly);
        g.session.tick();
        Abilities abilities = player.getAbilities();
        assertFalse(abilities.mayfly || abilities.flying);
    }

    @Test
    void runningOutOfManaEndsFlightWithAWarning() {
        g.afterRegen(0);
        // With no mana left, 20 ticks must end flying and show the red not-enough-mana text.
        PlayerMana.set(player, 0);
        g.session.newMessages();
        g.session.tick(20);
        assertFalse(player.getAbilities().flying);
        assertTrue(g.shown(Component.translatable("tooltip.fatekaleidliner.not_enough_mana")
                .withStyle(ChatFormatting.RED)));
    }

    /** A player saved with the granted flight joins a server that never saw the grant, as after a restart. */
    @Test
    void aGrantSavedWithThePlayerStillEndsAfterTheGrace() {
        CompoundTag saved = player.saveWithoutId(new CompoundTag());
        // Dropping UUID stops load from overwriting the new random profile id, so the server sees
        // a flying player it never granted.
        saved.remove("UUID");
        ServerPlayer pilot = new ServerPlayer(g.session.server(), g.level(), new GameProfile(UUID.randomUUID(), "Pilot"));
        pilot.load(saved);
        g.session.server().getPlayerList().placeNewPlayer(pilot);
        pilot.getInventory().selected = 1;
        // 601 ticks off the ruby is the same point at which flight ended in the first test.
        g.session.tick(601);
        assertFalse(pilot.getAbilities().mayfly);
        g.session.server().getPlayerList().remove(pilot);
    }
}
