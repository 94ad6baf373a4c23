/*
 * Drives the wand visuals through the player on one shared game, counting created particles and
 * drawn vertices. The checks cover the charge and impact particles, the wing flames and the
 * cannon's three layers, and the shield's field, glow and sparks. Some checks compare a counter
 * before and after a step; others only require it to be above zero.
 */
package com.bratebex.fatekaleidliner.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.ModParticles;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.nio.file.Path;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J21: charge, impact, cannon, shield and wing visuals, driven by the player. */
class WandVfxTest {
    @TempDir static Path dir;
    static Game g;

    @BeforeAll static void boot() { g = Game.boot(dir).floor(0, 6, -6, 40).at(0.5, 1, 0.5); g.session.tick(); g.frame(); }

    @Test void chargingSpawnsChargeParticlesAndOnlyAFullChargeBlockHitSpawnsTheImpact() {
        // A 7 by 5 stone wall at z 8 gives the shot something to hit.
        for (int x = -3; x <= 3; x++) for (int y = 1; y <= 5; y++) g.level().setBlockAndUpdate(new BlockPos(x, y, 8), Blocks.STONE.defaultBlockState());
        g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
        // A 21-tick use is the half charge and the 41-tick use below is the full one. Only the
        // full one may leave impact flash and wave particles two ticks later.
        g.use(21);
        g.session.tick();
        assertTrue(g.created(ModParticles.CHARGE_MOTE.get()) > 0);
        assertTrue(g.created(ModParticles.CHARGE_RING.get()) + g.created(ModParticles.CHARGE_RING_MID.get()) > 0);
        assertEquals(0, g.created(ModParticles.IMPACT_FLASH.get()), "half a charge makes no impact");
        g.session.tick(10);
        g.use(41);
        g.session.tick(2);
        assertTrue(g.created(ModParticles.IMPACT_FLASH.get()) > 0);
        assertTrue(g.created(ModParticles.IMPACT_WAVE.get()) > 0);
        g.frame();
        // The impact particles must then show up on the translucent particle sheet in the next
        // frame.
        assertTrue(g.client().particleEngine.verticesDrawn(ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT) > 0);
        g.session.tick(35);
    }

    @Test void radiantWingsSpawnWingParticlesAndTheCannonRayDrawsItsThreeLayersWhileFiring() {
        g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
        g.hold(InteractionHand.OFF_HAND, ModItems.SAPPHIRE.get());
        g.session.tick(5);
        assertTrue(g.created(ModParticles.RADIANT_WING_FLAME.get()) + g.created(ModParticles.RADIANT_WING_FLAME_CRIMSON.get()) > 0);
        // The counters are read before use is held. The core must stay unchanged through 30 ticks
        // of charging, and all three layers must grow after 65 ticks in total, past the 60 ticks
        // the cannon tests need for firing.
        int core = CannonRenderTypes.CORE.drawnVertices(), glow = CannonRenderTypes.GLOW.drawnVertices(), flare = CannonRenderTypes.FLARE.drawnVertices();
        g.client().options.keyUse.setDown(true);
        g.session.tick(30);
        g.frame();
        assertEquals(core, CannonRenderTypes.CORE.drawnVertices(), "charging draws no core yet");
        g.session.tick(35);
        g.frame();
        g.client().options.keyUse.setDown(false);
        assertTrue(CannonRenderTypes.CORE.drawnVertices() > core);
        assertTrue(CannonRenderTypes.GLOW.drawnVertices() > glow);
        assertTrue(CannonRenderTypes.FLARE.drawnVertices() > flare);
        // Emptying the off hand ends the ruby and sapphire pair before the next test.
        g.hold(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        g.session.tick(10);
    }

    @Test void raisedShieldDrawsItsFieldAndGlowAndSendsSparks() {
        g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
        int field = Game.emissive("mana_shield"), disc = Game.emissive("shield_glow");
        int sparks = g.created(ModParticles.SHIELD_SPARK.get());
        // Holding the shield key for five ticks, then one frame, must add one quad to each of the
        // field and glow textures and create new spark particles.
        ModClientSetup.SHIELD_KEY.setDown(true);
        g.session.tick(5);
        g.frame();
        ModClientSetup.SHIELD_KEY.setDown(false);
        g.session.tick();
        assertEquals(4, Game.emissive("mana_shield") - field);
        assertEquals(4, Game.emissive("shield_glow") - disc);
        assertTrue(g.created(ModParticles.SHIELD_SPARK.get()) > sparks);
    }
}
