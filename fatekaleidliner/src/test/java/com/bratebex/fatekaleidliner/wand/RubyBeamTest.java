/*
 * Tests the ruby's charged beam. A 40-tick use deals 35 to a zombie, takes 30 mana and sends a
 * fire-sound payload to another player but not the shooter. On a stone wall it sends an impact
 * effect and breaks blocks only while the breakblocks command is on. A 7-tick use fires nothing,
 * and damage scales with charge and with the power enchantment. The server adopts a tip the client
 * reports only when it is close to the server's own tip, recent and for nearly the same charge.
 */
package com.bratebex.fatekaleidliner.wand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.entity.RubyBeamEntity;
import com.bratebex.fatekaleidliner.item.ModItems;
import com.bratebex.fatekaleidliner.item.RubyItem;
import com.bratebex.fatekaleidliner.network.BeamFireSoundPayload;
import com.bratebex.fatekaleidliner.network.ImpactVfxPayload;
import com.bratebex.fatekaleidliner.network.ModPayloads;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PayloadNetwork;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J5: holding use with the ruby charges a beam that fires on release. */
class RubyBeamTest {
    @TempDir static Path gameDir;
    static Game g;

    @BeforeAll static void boot() { g = Game.boot(gameDir).floor(-1, 8, -8, 40); g.session.tick(2); }

    private static List<RubyBeamEntity> beams() {
        // Every ruby beam within 400 blocks of the origin on each axis.
        return g.level().getEntitiesOfClass(RubyBeamEntity.class, new AABB(-400, -400, -400, 400, 400, 400));
    }

    @Test
    void fullChargeHitsZombieSpendsManaAndOthersNearHearIt() {
        // The second player is removed at the end because the game is shared with later tests.
        ServerPlayer friend = g.join("Friend", 4.5, 0.0, 0.5);
        Zombie zombie = g.zombie(0.5, 20.5, false, 100.0);
        g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
        g.afterRegen(1);
        double mana = PlayerMana.get(g.player());
        PayloadNetwork.clearLog();

        g.use(40);
        // The extra tick after the 40 ticks of use lets the hit land and the payloads go out
        // before the checks.
        g.session.tick();

        // A full charge takes 35 of the zombie's 100 health and costs 30 mana.
        assertEquals(100.0 - 35.0, zombie.getHealth(), 1.0E-4);
        assertEquals(mana - 30.0, PlayerMana.get(g.player()));
        assertTrue(PayloadNetwork.sentTo(friend.getUUID()).contains(new BeamFireSoundPayload(g.player().getId())));
        assertFalse(PayloadNetwork.sentTo(g.player().getUUID()).stream().anyMatch(p -> p instanceof BeamFireSoundPayload));
        g.session.server().getPlayerList().remove(friend);
        zombie.discard();
    }

    @Test
    void fullChargeOnABlockExplodesAndBreaksBlocksOnlyWhenAllowed() {
        g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
        // Shoots twice, with breaking on and then off, rebuilding the 5 by 5 stone wall at z = 12
        // before each shot.
        for (boolean breakBlocks : new boolean[] {true, false}) {
            g.session.chat("/fatekaleidliner breakblocks " + breakBlocks);
            for (int x = -2; x <= 2; x++)
                for (int y = 0; y <= 4; y++)
                    g.stone(x, y, 12);
            PayloadNetwork.clearLog();
            g.use(40);
            // The block at (0, 1, 12) is air only when breaking was on, while the impact effect
            // payload is sent in both cases.
            assertEquals(breakBlocks, g.level().getBlockState(new BlockPos(0, 1, 12)).isAir());
            assertTrue(PayloadNetwork.sentTo(g.player().getUUID()).stream().anyMatch(p -> p instanceof ImpactVfxPayload));
        }
        // Breaking goes back on and the wall is cleared so later tests find open ground.
        g.session.chat("/fatekaleidliner breakblocks true");
        for (int x = -2; x <= 2; x++)
            for (int y = 0; y <= 4; y++) g.level().setBlockAndUpdate(new BlockPos(x, y, 12), Blocks.AIR.defaultBlockState());
        g.session.tick(31);
    }

    @Test
    void releaseBeforeEightTicksDoesNothing() {
        g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
        // Waiting out a full beam lifetime removes beams from earlier tests, so the emptiness
        // check below sees only this use.
        g.session.tick(RubyBeamEntity.LIFETIME_TICKS + 1);
        g.afterRegen(1);
        double mana = PlayerMana.get(g.player());
        // Seven ticks of use, one short of the eight needed to fire.
        g.use(7);
        g.session.tick();
        assertTrue(beams().isEmpty());
        assertEquals(mana, PlayerMana.get(g.player()));
    }

    @Test
    void damageFollowsChargeAndPower() {
        // A charge of 0.5 for BOW_USE_DURATION - 20 and 1.0 for 0. The range at the lowest firing
        // charge, 0.2, is 72.
        assertEquals(0.5F, RubyItem.beamCharge(RubyItem.BOW_USE_DURATION - 20));
        assertEquals(1.0F, RubyItem.beamCharge(0));
        assertEquals(72.0, RubyItem.beamRange(0.2F), 1.0E-4);
        // Levels -2 and 0 both give 1.0, so a negative level counts as none. Level 1 gives 1.5 and
        // level 3 gives 2.0.
        assertEquals(1.0, RubyItem.bladeDamageMultiplier(-2));
        assertEquals(1.0, RubyItem.bladeDamageMultiplier(0));
        assertEquals(1.5, RubyItem.bladeDamageMultiplier(1));
        assertEquals(2.0, RubyItem.bladeDamageMultiplier(3));

        Zombie zombie = g.zombie(0.5, 20.5, false, 100.0);
        g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
        g.use(8); // the least charge that fires: 0.2
        g.session.tick();
        // A charge of 0.2 deals 7, a fifth of the full 35.
        assertEquals(100.0 - 7.0, zombie.getHealth(), 1.0E-4);

        ItemStack powered = new ItemStack(ModItems.RUBY.get());
        powered.enchant(g.enchantment("power"), 1);
        g.hold(InteractionHand.MAIN_HAND, powered);
        // 20 ticks give a charge of 0.5, so with power 1 the hit is 35 × 0.5 × 1.5 = 26.25. After
        // the earlier 7 that leaves 66.75 health.
        g.use(20);
        g.session.tick();
        assertEquals(100.0 - 7.0 - 35.0 * 0.5 * 1.5, zombie.getHealth(), 1.0E-4);
        zombie.discard();
    }

    @Test
    void beamStartsAtTheClientTipOnlyWhenItIsFreshNearAndForTheSameCharge() {
        // In third person the client's tip differs from the server's first-person tip; it is adopted.
        g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
        // In third person the client reports a different tip, and the beam starts there: more than
        // 0.5 from the server's first-person tip but within TIP_REPORT_MAX_DISTANCE.
        g.client().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        Vec3 serverTip = RubyItem.wandTip(g.player());
        g.use(40);
        g.client().options.setCameraType(CameraType.FIRST_PERSON);
        Vec3 start = beams().get(beams().size() - 1).getBeamStart();
        assertTrue(start.distanceTo(serverTip) > 0.5);
        assertTrue(start.distanceTo(serverTip) < ModPayloads.TIP_REPORT_MAX_DISTANCE);
        // The tick waits here and after the wall shots give beams from earlier shots time to end
        // before the next checks.
        g.session.tick(31);

        ServerPlayer player = g.player();
        Vec3 near = serverTip.add(0.0, 1.4, 0.0);
        // Reports a tip 1.4 above the server's tip for charge 0.5, then ticks once so the server
        // receives it.
        ModPayloads.sendBeamTip(0.5F, near);
        g.session.tick();
        assertEquals(near, ModPayloads.adoptReportedBeamTip(player, player.level(), 0.5F, serverTip));
        // 0.525 still matches the reported 0.5 and 0.55 does not, so the charge tolerance lies
        // between 0.025 and 0.05.
        assertEquals(near, ModPayloads.adoptReportedBeamTip(player, player.level(), 0.525F, serverTip));
        assertEquals(serverTip, ModPayloads.adoptReportedBeamTip(player, player.level(), 0.55F, serverTip));
        // After 9 more ticks the report is still used; one tick later it is too old and the server
        // tip wins.
        g.session.tick(9);
        assertEquals(near, ModPayloads.adoptReportedBeamTip(player, player.level(), 0.5F, serverTip));
        g.session.tick();
        assertEquals(serverTip, ModPayloads.adoptReportedBeamTip(player, player.level(), 0.5F, serverTip));

        // A fresh report for the same charge 1.6 above is refused, while 1.4 above was taken, so
        // the distance limit lies between the two.
        ModPayloads.sendBeamTip(0.5F, serverTip.add(0.0, 1.6, 0.0));
        g.session.tick();
        assertEquals(serverTip, ModPayloads.adoptReportedBeamTip(player, player.level(), 0.5F, serverTip));
    }
}
