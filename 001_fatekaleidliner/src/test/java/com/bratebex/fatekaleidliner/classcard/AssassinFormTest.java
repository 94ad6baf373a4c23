package com.bratebex.fatekaleidliner.classcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.main.Main;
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
    @TempDir
    static Path dir;
    static Main.Session s;

    @BeforeAll
    static void boot() {
        s = CardPlay.boot(dir);
    }

    @BeforeEach
    void reset() {
        for (Entity e : all(Entity.class)) if (!(e instanceof ServerPlayer)) e.discard();
        CardPlay.reset(s);
    }

    private static <T extends Entity> List<T> all(Class<T> type) {
        return s.player().level().getEntitiesOfClass(type, new AABB(-100, -10, -100, 100, 50, 100));
    }

    private static Zombie zombie(double z) {
        Zombie zombie = EntityType.ZOMBIE.create(s.player().level());
        zombie.moveTo(0.5, 0, z, 180, 0);
        s.player().level().addFreshEntity(zombie);
        return zombie;
    }

    private static int use() {
        s.client().options.keyUse.setDown(true);
        s.tick();
        s.client().options.keyUse.setDown(false);
        return all(ThrownDaggerEntity.class).size();
    }

    @Test
    void theThrownDaggerHitsAMobForThreeMana() {
        ServerPlayer p = s.player();
        p.getInventory().items.set(0, new ItemStack(ModItems.ASSASSIN_DAGGER.get()));
        Zombie zombie = zombie(4.5);
        s.tick(10);
        use();
        s.tick(3);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        assertEquals(497, PlayerMana.get(p));
    }

    /** Multishot throws three at once; within the 8-tick cooldown, or right after a swing (low attack strength), nothing is thrown. */
    @Test
    void multishotThrowsThreeAndCooldownOrALowAttackStrengthThrowsNone() {
        ServerPlayer p = s.player();
        ItemStack dagger = new ItemStack(ModItems.ASSASSIN_DAGGER.get());
        dagger.enchant(CardPlay.enchantment(s, "multishot"), 1);
        p.getInventory().items.set(0, dagger);
        p.setXRot(-30);
        s.tick(10);
        assertEquals(3, use());
        assertEquals(497, PlayerMana.get(p));
        s.tick(6);
        assertEquals(3, use());
        s.tick();
        assertEquals(6, use());

        s.tick(20);
        s.client().options.keyAttack.setDown(true);
        int before = all(ThrownDaggerEntity.class).size();
        assertEquals(before, use());
        s.client().options.keyAttack.setDown(false);
        assertEquals(494, PlayerMana.get(p));
    }

    @Test
    void sprintingInTheFormHidesThePlayerBehindAClone() {
        CardPlay.transform(s);
        ServerPlayer p = s.player();
        Zombie zombie = zombie(12.5);
        double mana = PlayerMana.get(p);
        s.client().options.keyUp.setDown(true);
        s.client().options.keySprint.setDown(true);
        s.tick(3);
        s.client().options.keyUp.setDown(false);
        s.client().options.keySprint.setDown(false);
        assertTrue(p.isInvisible());
        assertEquals(mana - 30, PlayerMana.get(p));
        AssassinCloneEntity clone = all(AssassinCloneEntity.class).get(0);
        assertEquals(Optional.of(p.getUUID()), clone.getOwner());

        s.tick(20);
        assertSame(clone, zombie.getTarget());
        // The zombie walks to the clone, past the player, who hits it when it is in reach.
        for (int i = 0; i < 200 && zombie.distanceTo(p) > 2.0; i++) s.tick();
        s.client().options.keyAttack.setDown(true);
        s.tick();
        s.client().options.keyAttack.setDown(false);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        assertFalse(p.hasEffect(MobEffects.INVISIBILITY));

        s.tick(600);
        assertTrue(all(AssassinCloneEntity.class).isEmpty());
        assertFalse(zombie.getTarget() == clone);
    }

    /** A card takes a book of sharpness, smite, bane of arthropods or multishot; any other enchantment refuses it. */
    @Test
    void theAnvilRefusesACardABookWithAnythingButTheAllowedEnchantments() {
        ItemStack card = new ItemStack(ModItems.ASSASSIN_CARD.get());
        assertFalse(anvil(card, book("sharpness", "smite", "bane_of_arthropods", "multishot")));
        assertTrue(anvil(card, book("fire_aspect")));
        assertTrue(anvil(card, book("sharpness", "fire_aspect")));
    }

    private static ItemStack book(String... enchantments) {
        ItemEnchantments.Mutable stored = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (String name : enchantments) stored.set(CardPlay.enchantment(s, name), 1);
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.set(DataComponents.STORED_ENCHANTMENTS, stored.toImmutable());
        return book;
    }

    /** The anvil posts AnvilUpdateEvent when its inputs change; true when cancelled (no result). */
    private static boolean anvil(ItemStack left, ItemStack right) {
        return NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, right)).isCanceled();
    }
}
