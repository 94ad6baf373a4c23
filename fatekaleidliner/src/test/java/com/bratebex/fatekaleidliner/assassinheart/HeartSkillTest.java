/*
 * Exercises the heart-taking skill on one shared game that is reset before each test. It covers a
 * 40-tick cast at a villager ten blocks away, the failures for range, sight and undead targets,
 * and how the cooldown's seconds are rounded. The last test drives SessionCooldowns directly, with
 * no game involved.
 */
package com.bratebex.fatekaleidliner.assassinheart;

import static org.junit.jupiter.api.Assertions.*;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.compat.SessionCooldowns;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeartSkillTest {
    @TempDir static Path dir;
    static Game g;

    @BeforeAll static void boot() { g = Game.boot(dir).floor(0, 4, -4, 40).at(0.5, 1, 0.5).sneakingAssassin(); }

    @BeforeEach void fresh() { g.fresh(); }

    /** A fresh press and release of use: the texts of both ticks. */
    static List<String> press() { return g.cast(1); }

    @Test void takesTheHeartOfAVillagerTenBlocksAway() {
        Villager villager = g.spawn(EntityType.VILLAGER, 0.5, 1, 10.5);
        // The 40-tick hold and release produce no message and leave the player with 150 mana.
        assertEquals(List.of(), g.cast(40));
        assertEquals(150, PlayerMana.get(g.player()), 1e-9);
        // The heart is not in the hand after 25 ticks; it appears on the next tick.
        g.session.tick(25);
        assertTrue(g.player().getMainHandItem().isEmpty());
        g.session.tick();
        assertInstanceOf(HeartItem.class, g.player().getMainHandItem().getItem());
        // The ledger links the heart's token to the villager it was taken from.
        assertEquals(villager.getUUID(), HeartLedger.get(g.session.server()).lookup(HeartItem.token(g.player().getMainHandItem())).target());
        // Put the heart away and try again, 28 ticks after the release: 2372 ticks are left.
        g.player().getInventory().setItem(5, g.player().getMainHandItem().copy());
        g.player().getMainHandItem().setCount(0);
        g.session.tick();
        // 2372 ticks are 118.6 seconds, which the message rounds up to 119.
        assertEquals("妄想心音冷却中 119 秒", press().get(0));
    }

    @Test void failsOutOfRangeOutOfSightAndOnUndead() {
        // Thirty blocks away, outside the 25-block range the failure message names.
        Villager far = g.spawn(EntityType.VILLAGER, 0.5, 1, 30.5);
        assertEquals(List.of("未选中 25 格内的生物"), g.cast(40));
        far.discard();
        Villager hidden = g.spawn(EntityType.VILLAGER, 0.5, 1, 10.5);
        g.wall(3);
        assertEquals(List.of("未选中 25 格内的生物"), g.cast(40));
        // The two failed casts left the mana at 500 or more.
        assertTrue(PlayerMana.get(g.player()) >= 500);
        // Out of sight after the release: the grab is judged 12 ticks into the arm.
        g.wall(0);
        g.cast(40);
        g.wall(3);
        g.session.tick(30);
        assertEquals(List.of("目标已脱离范围或被遮挡"), g.texts());
        assertTrue(g.player().getMainHandItem().isEmpty());
        hidden.discard();
        g.fresh();
        Zombie zombie = g.spawn(EntityType.ZOMBIE, 0.5, 1, 10.5);
        // AI is turned off so the zombie stays ten blocks away.
        zombie.setNoAi(true);
        g.cast(40);
        g.session.tick(30);
        assertEquals(List.of("不能对亡灵生物使用"), g.texts());
        assertTrue(g.player().getMainHandItem().isEmpty());
    }

    @Test void cooldownSecondsRoundUpAndEndAfter2400Ticks() {
        g.spawn(EntityType.VILLAGER, 0.5, 1, 10.5);
        // The cooldown runs 2400 ticks from the release that ends the 40-tick hold.
        long end = g.level().getGameTime() + 40 + 2400;
        g.cast(40);
        // 21 ticks left round up to 2 seconds; at 20 ticks left the message shows 1 second; at the
        // end the press gives no message.
        g.session.tick((int) (end - 21 - g.level().getGameTime()));
        assertEquals("妄想心音冷却中 2 秒", press().get(0));
        g.session.tick((int) (end - 20 - g.level().getGameTime()));
        assertEquals("妄想心音冷却中 1 秒", press().get(0));
        g.session.tick((int) (end - g.level().getGameTime()));
        assertEquals(List.of(), press());
    }

    @Test void cooldownIsDroppedOnANewServerOrWhenTheClockRunsBackwards() {
        SessionCooldowns cooldowns = new SessionCooldowns(2400);
        Object server = new Object();
        UUID player = UUID.randomUUID();
        cooldowns.start(server, player, 1000);
        // Started at 1000 with a length of 2400, a query at 1010 leaves 2390.
        assertEquals(2390, cooldowns.remaining(server, player, 1010));
        // A query at 1009, earlier than the previous query at 1010, drops the cooldown to 0.
        assertEquals(0, cooldowns.remaining(server, player, 1009));
        cooldowns.start(server, player, 1000);
        // A different server object does not see the cooldown started for the first one.
        assertEquals(0, cooldowns.remaining(new Object(), player, 1010));
    }
}
