package com.bratebex.fatekaleidliner.stellar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.CannonBeamOcclusion;
import com.bratebex.fatekaleidliner.CannonBeamSync;
import com.bratebex.fatekaleidliner.attribute.PlayerMana;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.network.PayloadNetwork;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J10: with the wings on, holding use for 60 ticks fires the stellar cannon. Each test faces its
 * own way from the same stone, so what one test builds stays out of the others' beams.
 */
class StellarCannonTest {
    @TempDir
    static Path gameDir;
    static Game g;
    static ServerPlayer player;
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        g = Game.boot(gameDir).floor(-1, 0, 0, 0);
        player = g.player();
        level = player.serverLevel();
    }

    @BeforeEach
    void ready() {
        player.moveTo(0.5, 0, 0.5, 0, 0);
        player.setHealth(20);
        PlayerMana.set(player, 1000);
        g.wings();
        g.session.tick();
    }

    @AfterEach
    void letGo() {
        g.client().options.keyUse.setDown(false);
        g.session.tick();
    }

    /** Turns to face yaw degrees (0 is +z, 90 is -x), sets breakBlocks and starts holding use. */
    static void aim(float yaw, boolean breakBlocks) {
        player.setYRot(yaw);
        g.session.chat("/fatekaleidliner breakblocks " + breakBlocks);
        g.client().options.keyUse.setDown(true);
    }

    static List<CannonBeamSync.Beam> beams(ServerPlayer to) {
        return PayloadNetwork.sentTo(to.getUUID()).stream()
                .filter(CannonBeamSync.Beam.class::isInstance).map(CannonBeamSync.Beam.class::cast).toList();
    }

    /** Stones left in the wall x -8..8, y -5..8 at z -30. */
    static int wall() {
        int count = 0;
        for (int x = -8; x <= 8; x++) for (int y = -5; y <= 8; y++) if (!level.getBlockState(new BlockPos(x, y, -30)).isAir()) count++;
        return count;
    }

    @Test
    void holdingUseSixtyTicksFiresTheCannonAtMobsAndNearPlayers() {
        ServerPlayer near = g.join("Near", 10.5, 0, 10.5);
        ServerPlayer far = g.join("Far", 80.5, 0, 20.5);
        Zombie zombie = g.zombie(0.5, 15.5, false, 1000);
        g.afterRegen(0);
        double mana = PlayerMana.get(player);
        aim(0, false);
        g.session.tick(59);
        assertEquals(1000, zombie.getHealth());
        g.session.tick();
        // 100 per hit, times 1.6 for the wings; 100 mana a second.
        assertEquals(840, zombie.getHealth());
        assertEquals(mana - 100, PlayerMana.get(player));
        assertNotNull(CannonBeamSync.get(g.client().level, player.getUUID()));
        g.session.tick(9);
        assertEquals(840, zombie.getHealth());
        g.session.tick();
        assertEquals(680, zombie.getHealth());
        g.session.tick(10);
        assertEquals(mana - 200, PlayerMana.get(player));

        // Short of mana, the cannon takes health instead.
        PlayerMana.set(player, 50);
        g.session.tick(20);
        assertEquals(19, player.getHealth());
        assertTrue(beams(near).getLast().active());

        g.client().options.keyUse.setDown(false);
        g.session.tick();
        assertFalse(beams(near).getLast().active());
        assertTrue(beams(far).isEmpty());
        assertNull(CannonBeamSync.get(g.client().level, player.getUUID()));
    }

    @Test
    void theBeamHitsOnlyWhatItsOpenCellsReach() {
        // A wall on the left half of the beam (x < 0), 9.5 blocks ahead.
        for (int x = -6; x <= -1; x++) for (int y = -3; y <= 6; y++) g.stone(x, y, 10);
        Zombie narrow = g.zombie(2.5, 4.5, false, 1000); // 2 off the axis, where the beam is narrow
        Zombie edge = g.zombie(4.5, 15.5, false, 1000); // 4 off, inside the 4.5 radius
        Zombie outside = g.zombie(5.5, 15.5, false, 1000); // 5 off
        Zombie beforeWall = g.zombie(-1, 8, false, 1000);
        Zombie behindWall = g.zombie(-2, 15.5, false, 1000);
        aim(0, false);
        g.session.tick(60);
        assertEquals(List.of(1000f, 840f, 1000f, 840f, 1000f), List.of(narrow.getHealth(), edge.getHealth(),
                outside.getHealth(), beforeWall.getHealth(), behindWall.getHealth()));
    }

    @Test
    void aWallErodesOnlyWithBreakBlocksOnAndAtMostTwentyFourBlocksAPass() {
        // 17 x 14 stones across the beam, 30 blocks ahead (-z).
        for (int x = -8; x <= 8; x++) for (int y = -5; y <= 8; y++) g.stone(x, y, -30);
        aim(180, false);
        g.session.tick(70);
        assertEquals(238, wall());
        g.session.chat("/fatekaleidliner breakblocks true");
        // Contact counts 3 steps a tick; a pass every 4 steps breaks stone (hardness 1.5) after 4.
        g.session.tick();
        assertEquals(238, wall());
        g.session.tick();
        assertEquals(238 - 24, wall());
        g.session.tick();
        assertEquals(238 - 48, wall());
    }

    @Test
    void aBlockBetweenEyeAndMuzzleClosesTheBeamUntilItErodes() {
        g.stone(-1, 1, 0); // the muzzle is 1.2 ahead of the eye (-x) and 0.5 below it
        Zombie zombie = g.zombie(-15, 0.5, false, 1000);
        aim(90, false);
        g.session.tick(70);
        assertEquals(1000, zombie.getHealth());
        assertEquals(CannonBeamOcclusion.CLOSED, beams(player).getLast().profile());
        assertFalse(level.getBlockState(new BlockPos(-1, 1, 0)).isAir());
        g.session.chat("/fatekaleidliner breakblocks true");
        g.session.tick(10);
        assertTrue(level.getBlockState(new BlockPos(-1, 1, 0)).isAir());
        assertEquals(840, zombie.getHealth());
    }
}
