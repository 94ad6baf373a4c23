package com.bratebex.fatekaleidliner.wand;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.entity.CrescentBladeEntity;
import com.bratebex.fatekaleidliner.entity.SapphireBeamEntity;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J6: the attack key with a wand at full attack strength fires a blade shot. */
class BladeShotTest {
    @TempDir
    static Path gameDir;
    static Main.Session session;

    @BeforeAll
    static void boot() {
        session = WandGame.start(gameDir);
    }

    private static void attack() {
        session.client().options.keyAttack.setDown(true);
        session.tick();
        session.client().options.keyAttack.setDown(false);
    }

    private static int count(Class<? extends Entity> type) {
        return session.server().overworld().getEntitiesOfClass(type, new AABB(-50, -50, -50, 50, 50, 50)).size();
    }

    /** Fires the wand at two zombies in a row: only the first is hit, for 15. Returns the mana spent. */
    private static double shootAtTwoZombies(Item wand, Class<? extends Entity> shot) {
        Zombie first = WandGame.zombie(session, 0.5, 10.5, false, 20.0);
        Zombie second = WandGame.zombie(session, 0.5, 14.5, false, 20.0);
        WandGame.hold(session, new ItemStack(wand));
        session.tick(10);
        WandGame.afterRegen(session);
        double mana = PlayerMana.get(session.player());
        attack();
        assertEquals(1, count(shot));
        session.tick(20);
        assertEquals(0, count(shot));
        assertEquals(5.0F, first.getHealth());
        assertEquals(20.0F, second.getHealth());
        first.discard();
        second.discard();
        return mana - PlayerMana.get(session.player());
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
        WandGame.hold(session, new ItemStack(ModItems.RUBY.get()));
        session.tick(10);
        WandGame.afterRegen(session);
        double mana = PlayerMana.get(session.player());
        attack();
        attack();
        assertEquals(mana - 10.0, PlayerMana.get(session.player()));
        assertEquals(1, count(CrescentBladeEntity.class));
        session.tick(25);
    }
}
