package com.bratebex.fatekaleidliner.assassinheart;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeartCrushTest {
    @TempDir static Path dir;
    static HeartGame g;

    @BeforeAll static void boot() { g = new HeartGame(dir); }

    @BeforeEach void fresh() { g.fresh(); }

    @Test void crushingTheHeartKillsTheVillagerAndOnlyItsTakerCanCrushIt() {
        Villager villager = g.spawn(EntityType.VILLAGER, 10.5);
        ItemStack heart = g.takeHeart();
        // Another player holding it is refused.
        ServerPlayer bob = new ServerPlayer(g.s.server(), g.level(), new GameProfile(UUID.randomUUID(), "Bob"));
        bob.setPos(2.5, 1, 0.5);
        g.s.server().getPlayerList().placeNewPlayer(bob);
        bob.setItemInHand(InteractionHand.MAIN_HAND, heart);
        g.p().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        bob.getMainHandItem().use(g.level(), bob, InteractionHand.MAIN_HAND);
        assertEquals("这不是你夺取的心脏", bob.getClientMessages().get(0).message().getString());
        assertEquals(20, villager.getHealth());
        g.s.server().getPlayerList().remove(bob);
        g.p().setItemInHand(InteractionHand.MAIN_HAND, heart);
        g.s.tick();
        assertEquals(List.of(), g.cast(1));
        assertTrue(villager.isDeadOrDying());
        assertTrue(g.p().getMainHandItem().isEmpty());
        assertNull(HeartLedger.get(g.s.server()).lookup(HeartItem.token(heart)));
        g.s.tick(20);
        assertTrue(villager.isRemoved());
    }

    @Test void crushTakesFiveDamageThenDrainsThreeHundredHealth() {
        Villager villager = g.spawn(EntityType.VILLAGER, 10.5);
        villager.getAttribute(Attributes.MAX_HEALTH).setBaseValue(500);
        villager.setHealth(500);
        g.takeHeart();
        g.cast(1);
        assertEquals(195, villager.getHealth());
        assertTrue(villager.isAlive());
    }
}
