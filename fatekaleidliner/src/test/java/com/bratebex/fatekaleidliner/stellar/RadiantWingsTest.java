/*
 * Covers the ruby and sapphire pair on a shared game: the buffs and the 1.6 damage bonus while
 * both are held, and the stellar drain on every 300th tick. It also covers what the drain does
 * once health is at its floor of 1: it moves the off-hand sapphire into the backpack, swaps it
 * with a loose item, or drops it. Listeners added at boot record the player's damage sources and
 * deaths. Every test starts from an empty inventory and off hand, one tick without the wings, and
 * 20 health.
 */
package com.bratebex.fatekaleidliner.stellar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.ModEffects;
import com.bratebex.fatekaleidliner.StellarDrain;
import com.bratebex.fatekaleidliner.item.ModItems;
import com.bratebex.fatekaleidliner.item.SapphireItem;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J9: a ruby in one hand and a sapphire in the other give the radiant wings and their stellar drain. */
class RadiantWingsTest {
    @TempDir
    static Path gameDir;
    static Game g;
    static ServerPlayer player;
    /**
     * The damage listener appends each source that hurts the player; the list is cleared before
     * every test.
     */
    static final List<DamageSource> playerDamage = new ArrayList<>();
    /**
     * Counts the player's deaths since boot and is not reset between tests, so tests can only
     * assert that it is still zero.
     */
    static int deaths;

    @BeforeAll
    static void boot() {
        g = Game.boot(gameDir).floor(-1, 0, 0, 0);
        player = g.player();
        NeoForge.EVENT_BUS.addListener((LivingDamageEvent.Post event) -> {
            // g.player() is read when the event fires, so the check follows whichever player the
            // harness returns at that moment.
            if (event.getEntity() == g.player()) playerDamage.add(event.getSource());
        });
        NeoForge.EVENT_BUS.addListener((LivingDeathEvent event) -> {
            if (event.getEntity() == g.player()) deaths++;
        });
    }

    @BeforeEach
    void reset() {
        // Slots 0 to 35 are the main inventory; clearing them and the off hand breaks the gem
        // pair.
        for (int slot = 0; slot < 36; slot++) player.getInventory().setItem(slot, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        g.session.tick(); // without the wings: the drain clock starts over
        player.setHealth(20);
        playerDamage.clear();
    }

    @Test
    void bothGemsGiveTheStellarFormUntilOneIsPutAway() {
        Zombie zombie = g.zombie(0.5, 6.5, false, 100);
        g.wings();
        g.session.tick();
        // While both gems are held: Speed and Haste at amplifier 2, the stellar form effect,
        // flying speed 0.08 and water movement efficiency 0.18.
        assertEquals(2, player.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        assertEquals(2, player.getEffect(MobEffects.DIG_SPEED).getAmplifier());
        assertNotNull(player.getEffect(ModEffects.STELLAR_FORM));
        assertEquals(0.08F, player.getAbilities().getFlyingSpeed(), 1e-6);
        assertEquals(0.18, player.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY), 1e-9);

        // The crescent blade the attack key fires deals 15, times 1.6 with the wings.
        g.tap(g.client().options.keyAttack);
        g.session.tick(10);
        // 15 times 1.6 is 24, leaving the zombie at 76.
        assertEquals(100 - 24, zombie.getHealth(), 1e-4);

        g.session.tick(300 - 13 - 1); // 13 ticks worn so far; the drain comes on the 300th
        // Health is still 20 at tick 299. The next tick drains 1 through the stellar drain damage
        // type.
        assertEquals(20, player.getHealth());
        g.session.tick();
        assertEquals(19, player.getHealth());
        assertTrue(playerDamage.getLast().is(StellarDrain.TYPE));

        // Moving the sapphire to slot 9 breaks the pair. Flying speed falls back to 0.05 and water
        // efficiency to 0, and the next blade deals the plain 15, so 76 becomes 61.
        player.getInventory().setItem(9, player.getOffhandItem());
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        g.session.tick();
        assertEquals(0.05F, player.getAbilities().getFlyingSpeed(), 1e-6);
        assertEquals(0, player.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY), 1e-9);
        g.tap(g.client().options.keyAttack);
        g.session.tick(10);
        assertEquals(100 - 24 - 15, zombie.getHealth(), 1e-4);
        zombie.discard();
    }

    @Test
    void drainStopsAtOneHealthAndThenStashesTheOffhandGemInTheBackpack() {
        // A drain above the health left still ends at the floor, without a death on the way.
        player.setHealth(5);
        // Health 5 and a drain of 8 must land on 1 with no death recorded.
        StellarDrain.apply(player, 8);
        assertEquals(1, player.getHealth());
        assertEquals(0, deaths);
        // From 1.5, the drain after 300 ticks stops at 1. The next drain finds health already at
        // the floor and stashes the sapphire instead.
        player.setHealth(1.5F);
        g.wings();
        g.session.tick(300);
        assertEquals(1, player.getHealth());
        g.session.tick(300);
        assertEquals(1, player.getHealth());
        assertTrue(player.getOffhandItem().isEmpty());
        // Slots 9-35 are tried before the free hotbar slots.
        assertInstanceOf(SapphireItem.class, player.getInventory().getItem(9).getItem());
    }

    @Test
    void aFullInventorySwapsTheGemWithALooseItemAndAllWandsDropIt() {
        // At health 1 the first drain stashes the gem. Enchanted books in slots 1 to 35 leave no
        // free slot, so the sapphire changes places with a book.
        player.setHealth(1);
        g.wings();
        for (int slot = 1; slot < 36; slot++) player.getInventory().setItem(slot, new ItemStack(Items.ENCHANTED_BOOK));
        g.session.tick(300);
        assertSame(Items.ENCHANTED_BOOK, player.getOffhandItem().getItem());
        assertTrue(player.getInventory().items.stream().anyMatch(stack -> stack.getItem() instanceof SapphireItem));

        // With a ruby in every one of slots 1 to 35, the sapphire must end up as exactly one item
        // entity within 8 blocks of the player.
        for (int slot = 1; slot < 36; slot++) player.getInventory().setItem(slot, new ItemStack(ModItems.RUBY.get()));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.SAPPHIRE.get()));
        g.session.tick(300);
        assertTrue(player.getOffhandItem().isEmpty());
        assertEquals(1, player.serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(player.blockPosition()).inflate(8),
                item -> item.getItem().getItem() instanceof SapphireItem).size());
    }
}
