/*
 * Checks that attacking with a wand at full attack strength fires one shot that hits only the
 * nearer of two zombies in line, is gone within 20 ticks and costs mana: ten for the ruby, five
 * for the sapphire. A second attack straight after the first fires nothing more. All tests share
 * one booted game, so each one removes its zombies and lets its shots run out before the next.
 */
package com.bratebex.fatekaleidliner.wand;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.entity.CrescentBladeEntity;
import com.bratebex.fatekaleidliner.entity.SapphireBeamEntity;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.nio.file.Path;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J6: the attack key with a wand at full attack strength fires a blade shot. */
class BladeShotTest {
    @TempDir static Path gameDir;
    static Game g;

    /**
     * Runs once for the class, so the player, world, held item and mana left by one test carry
     * into the next.
     */
    @BeforeAll static void boot() { g = Game.boot(gameDir).floor(-1, 8, -8, 40); g.session.tick(2); }

    private static void attack() {
        g.press(g.client().options.keyAttack);
    }

    /**
     * Counts entities of the type inside a box reaching 50 blocks from the origin on each axis; a
     * shot beyond that box is not counted.
     */
    private static int count(Class<? extends Entity> type) {
        return g.level().getEntitiesOfClass(type, new AABB(-50, -50, -50, 50, 50, 50)).size();
    }

    /** Fires the wand at two zombies in a row: only the first is hit, for 15. Returns the mana spent. */
    private static double shootAtTwoZombies(Item wand, Class<? extends Entity> shot) {
        Zombie first = g.zombie(0.5, 10.5, false, 20.0);
        Zombie second = g.zombie(0.5, 14.5, false, 20.0);
        g.hold(InteractionHand.MAIN_HAND, wand);
        g.session.tick(10);
        g.afterRegen(1);
        // The baseline is read only after the waits, so mana regained during them is not counted
        // against the shot.
        double mana = PlayerMana.get(g.player());
        attack();
        // Exactly one shot right after the press; none after 20 ticks shows it has already ended.
        assertEquals(1, count(shot));
        g.session.tick(20);
        assertEquals(0, count(shot));
        // 20 health minus 15 damage leaves 5. The second zombie still at 20 shows the shot stopped
        // at the first.
        assertEquals(5.0F, first.getHealth());
        assertEquals(20.0F, second.getHealth());
        // Both are removed so they are neither hit nor counted in a later test.
        first.discard();
        second.discard();
        return mana - PlayerMana.get(g.player());
    }

    @Test
    void rubyFiresACrescentBladeForTenMana() {
        assertEquals(10.0, shootAtTwoZombies(ModItems.RUBY.get(), CrescentBladeEntity.class));
    }

    @Test
    void sapphireFiresAShortBeamForFiveMana() {
        assertEquals(5.0, shootAtTwoZombies(ModItems.SAPPHIRE.get(), SapphireBeamEntity.class));
    }

    @Test
    void anAttackBeforeFullStrengthFiresNothing() {
        g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
        g.session.tick(10);
        g.afterRegen(1);
        double mana = PlayerMana.get(g.player());
        attack();
        // The second press comes right after the first, with no wait for attack strength to
        // recover, so only 10 mana is taken and one blade exists.
        attack();
        assertEquals(mana - 10.0, PlayerMana.get(g.player()));
        assertEquals(1, count(CrescentBladeEntity.class));
        // Waits for the blade to end so a later test does not count it.
        g.session.tick(25);
    }
}
