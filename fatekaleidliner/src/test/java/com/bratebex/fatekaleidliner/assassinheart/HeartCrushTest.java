/*
 * Crushes a taken villager heart by using it, and checks who may crush it and the damage that
 * follows. One game, booted with a floor and a sneaking assassin, is shared by both tests and
 * reset before each one.
 */
package com.bratebex.fatekaleidliner.assassinheart;

import static org.junit.jupiter.api.Assertions.*;

import com.bratebex.fatekaleidliner.Game;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeartCrushTest {
    @TempDir static Path dir;
    static Game g;

    @BeforeAll static void boot() { g = Game.boot(dir).floor(0, 4, -4, 40).at(0.5, 1, 0.5).sneakingAssassin(); }

    @BeforeEach void fresh() { g.fresh(); }

    @Test void crushingTheHeartKillsTheVillagerAndOnlyItsTakerCanCrushIt() {
        Villager villager = g.spawn(EntityType.VILLAGER, 0.5, 1, 10.5);
        // The heart arrives in the player's main hand; the same stack is passed to Bob and later
        // given back.
        ItemStack heart = g.takeHeart();
        // Another player holding it is refused.
        ServerPlayer bob = g.join("Bob", 2.5, 1, 0.5);
        bob.setItemInHand(InteractionHand.MAIN_HAND, heart);
        g.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        bob.getMainHandItem().use(g.level(), bob, InteractionHand.MAIN_HAND);
        assertEquals("这不是你夺取的心脏", bob.getClientMessages().get(0).message().getString());
        // A villager's full health is 20, so the refused use dealt no damage.
        assertEquals(20, villager.getHealth());
        g.session.server().getPlayerList().remove(bob);
        g.player().setItemInHand(InteractionHand.MAIN_HAND, heart);
        g.session.tick();
        assertEquals(List.of(), g.cast(1));
        assertTrue(villager.isDeadOrDying());
        assertTrue(g.player().getMainHandItem().isEmpty());
        // Crushing removes the ledger entry for the heart's token.
        assertNull(HeartLedger.get(g.session.server()).lookup(HeartItem.token(heart)));
        // The villager is removed only after its death, so the check waits 20 ticks.
        g.session.tick(20);
        assertTrue(villager.isRemoved());
    }

    @Test void crushTakesFiveDamageThenDrainsThreeHundredHealth() {
        Villager villager = g.spawn(EntityType.VILLAGER, 0.5, 1, 10.5);
        Game.health(villager, 500);
        g.takeHeart();
        g.cast(1);
        // 500 health minus 5 damage minus 300 drained leaves 195, so the villager survives.
        assertEquals(195, villager.getHealth());
        assertTrue(villager.isAlive());
    }
}
