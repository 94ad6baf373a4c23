/*
 * Tests the assassin card's features on one game, booted with a floor and reset before each test.
 * It covers thrown daggers and their mana cost, multishot and the throw cooldown, the sprint clone
 * in the transformed form, and which enchanted books an anvil accepts for a card. Input goes
 * through the client's key mappings, pressed or held for some ticks. Results are read back from
 * entities found in a fixed box, from the player's mana and from the struck mob's health.
 */
package com.bratebex.fatekaleidliner.classcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J13 dagger throw, J14 stealth and clone, J15 anvil guard. */
class AssassinFormTest {
    @TempDir static Path dir;
    static Game g;

    @BeforeAll static void boot() { g = Game.boot(dir).floor(-1, 20, -20, 20); }

    @BeforeEach
    void reset() {
        // Both run before every test, because the game is booted only once and otherwise carries
        // over into the next test.
        g.clear();
        g.startOver();
    }

    /**
     * Finds entities of the given class in a box 200 wide, 60 tall and 200 deep around the origin.
     */
    private static <T extends Entity> List<T> all(Class<T> type) {
        return g.player().level().getEntitiesOfClass(type, new AABB(-100, -10, -100, 100, 50, 100));
    }

    private static Zombie zombie(double z) {
        return g.spawn(EntityType.ZOMBIE, 0.5, 0, z);
    }

    /**
     * Presses use and returns how many thrown daggers exist now; daggers from earlier presses
     * still in the box count too, so the result is a running total.
     */
    private static int use() {
        g.press(g.client().options.keyUse);
        return all(ThrownDaggerEntity.class).size();
    }

    @Test
    void theThrownDaggerHitsAMobForThreeMana() {
        ServerPlayer p = g.player();
        p.getInventory().items.set(0, new ItemStack(ModItems.ASSASSIN_DAGGER.get()));
        Zombie zombie = zombie(4.5);
        // Waits 10 ticks before the throw and 3 after it, for the dagger to reach the zombie four
        // blocks ahead.
        g.session.tick(10);
        use();
        g.session.tick(3);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        // 497 after one hit means the throw took 3 mana.
        assertEquals(497, PlayerMana.get(p));
    }

    /** Multishot throws three at once; within the 8-tick cooldown, or right after a swing (low attack strength), nothing is thrown. */
    @Test
    void multishotThrowsThreeAndCooldownOrALowAttackStrengthThrowsNone() {
        ServerPlayer p = g.player();
        ItemStack dagger = new ItemStack(ModItems.ASSASSIN_DAGGER.get());
        dagger.enchant(g.enchantment("multishot"), 1);
        p.getInventory().items.set(0, dagger);
        // A pitch of -30 aims the throw upward.
        p.setXRot(-30);
        g.session.tick(10);
        assertEquals(3, use());
        // Three daggers from one multishot throw cost 3 mana together.
        assertEquals(497, PlayerMana.get(p));
        // Six ticks later is still inside the 8-tick cooldown, so the total stays 3; one tick more
        // and a second volley brings it to 6.
        g.session.tick(6);
        assertEquals(3, use());
        g.session.tick();
        assertEquals(6, use());

        g.session.tick(20);
        // Holding attack makes the player swing, which lowers attack strength, so the press throws
        // nothing.
        g.client().options.keyAttack.setDown(true);
        int before = all(ThrownDaggerEntity.class).size();
        assertEquals(before, use());
        g.client().options.keyAttack.setDown(false);
        // Two volleys at 3 mana each give 497 and then 494, so the refused presses took no mana.
        assertEquals(494, PlayerMana.get(p));
    }

    @Test
    void sprintingInTheFormHidesThePlayerBehindAClone() {
        // The clone appears only when the player sprints in the transformed form.
        g.transform();
        ServerPlayer p = g.player();
        Zombie zombie = zombie(12.5);
        double mana = PlayerMana.get(p);
        g.client().options.keyUp.setDown(true);
        g.client().options.keySprint.setDown(true);
        // After three ticks of forward and sprint, the player is invisible and has paid 30 mana.
        g.session.tick(3);
        g.client().options.keyUp.setDown(false);
        g.client().options.keySprint.setDown(false);
        assertTrue(p.isInvisible());
        assertEquals(mana - 30, PlayerMana.get(p));
        AssassinCloneEntity clone = all(AssassinCloneEntity.class).get(0);
        // The clone records the player's UUID as its owner.
        assertEquals(Optional.of(p.getUUID()), clone.getOwner());

        g.session.tick(20);
        // Twenty ticks later the zombie targets the clone.
        assertSame(clone, zombie.getTarget());
        // The zombie walks to the clone, past the player, who hits it when it is in reach.
        for (int i = 0; i < 200 && zombie.distanceTo(p) > 2.0; i++) g.session.tick();
        g.client().options.keyAttack.setDown(true);
        g.session.tick();
        g.client().options.keyAttack.setDown(false);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        // Hitting the zombie ends the invisibility.
        assertFalse(p.hasEffect(MobEffects.INVISIBILITY));

        // After 600 ticks the clone is gone and the zombie no longer targets it.
        g.session.tick(600);
        assertTrue(all(AssassinCloneEntity.class).isEmpty());
        assertFalse(zombie.getTarget() == clone);
    }

    /** A card takes a book of sharpness, smite, bane of arthropods or multishot; any other enchantment refuses it. */
    @Test
    void theAnvilRefusesACardABookWithAnythingButTheAllowedEnchantments() {
        ItemStack card = new ItemStack(ModItems.ASSASSIN_CARD.get());
        // An accepted book is one whose event was not cancelled.
        assertFalse(anvil(card, book("sharpness", "smite", "bane_of_arthropods", "multishot")));
        assertTrue(anvil(card, book("fire_aspect")));
        // One disallowed enchantment refuses the book even when an allowed one is beside it.
        assertTrue(anvil(card, book("sharpness", "fire_aspect")));
    }

    private static ItemStack book(String... enchantments) {
        // Starts with no enchantments and adds each named one at level 1; the book holds them as
        // stored enchantments, the component enchanted books use.
        ItemEnchantments.Mutable stored = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (String name : enchantments) stored.set(g.enchantment(name), 1);
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.set(DataComponents.STORED_ENCHANTMENTS, stored.toImmutable());
        return book;
    }

    /** The anvil posts AnvilUpdateEvent when its inputs change; true when cancelled (no result). */
    private static boolean anvil(ItemStack left, ItemStack right) {
        // The event is built directly and posted to the NeoForge bus with no anvil or menu
        // involved; only its cancelled flag is read.
        return NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, right)).isCanceled();
    }
}
