/*
 * Three tests that JUnit runs in @Order sequence on one shared world, each starting from what the
 * previous one left behind. The first puts the ruby in the off hand and charges from the panel,
 * which leaves the dagger there. The second stores a copy of the main-hand item, empties the main
 * hand and charges the heart at a villager. The third holds the dagger and sprints to leave a
 * clone. Draw checks either compare vertex counters across a frame or inspect the draw list that
 * g.frame() returns.
 */
package com.bratebex.fatekaleidliner.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.assassinheart.HeartRenderTypes;
import com.bratebex.fatekaleidliner.classcard.ClassCardPanelScreen;
import com.bratebex.fatekaleidliner.classcard.DreamSummonRenderTypes;
import com.bratebex.fatekaleidliner.classcard.AssassinCloneEntity;
import com.bratebex.fatekaleidliner.classcard.ModClassCardEffects;
import com.bratebex.fatekaleidliner.item.ModItems;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The assassin visuals in order of play: the dream-summon charge, the heart skill, the stealth clone. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AssassinVfxTest {
    @TempDir static Path dir;
    static Game g;

    /**
     * Runs one tick and one frame so that the server and client have both run once before the
     * first test.
     */
    @BeforeAll static void boot() { g = Game.boot(dir).floor(0, 6, -6, 40).at(0.5, 1, 0.5); g.session.tick(); g.frame(); }

    @Test @Order(1) void dreamSummonChargeDrawsItsInkThenTransforms() {
        // The card only needs to be in a satchel somewhere in the inventory.
        g.player().getInventory().add(Game.satchel(new ItemStack(ModItems.ASSASSIN_CARD.get())));
        g.hold(InteractionHand.OFF_HAND, ModItems.RUBY.get());
        ClassCardPanelScreen panel = g.openPanel();
        assertTrue(Game.click(panel, panel.children().get(0)));
        // Ten ticks into the charge, the ink counter is read; the next frame must add ink
        // vertices, so the ink is drawn while the charge runs.
        g.session.tick(10);
        int ink = DreamSummonRenderTypes.INK.drawnVertices();
        g.frame();
        assertTrue(DreamSummonRenderTypes.INK.drawnVertices() > ink);
        // 80 more ticks bring the total to 90, past the 80-tick charge.
        g.session.tick(80);
        assertTrue(g.player().hasEffect(ModClassCardEffects.ASSASSIN_FORM));
        assertSame(ModItems.ASSASSIN_DAGGER.get(), g.player().getOffhandItem().getItem());
    }

    @Test @Order(2) void chargingTheHeartDrawsTheArmAndTheTargetOutline() {
        // Puts a copy of the main-hand item into the inventory before emptying the hand.
        g.player().getInventory().add(g.player().getMainHandItem().copy());
        g.hold(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Villager villager = g.spawn(EntityType.VILLAGER, 0.5, 1, 10.5);
        // Sneak and use are held together for 20 ticks to charge the heart at the villager 10
        // blocks ahead.
        g.client().options.keyShift.setDown(true);
        g.client().options.keyUse.setDown(true);
        g.session.tick(20);
        int arm = HeartRenderTypes.FLESH.drawnVertices() + HeartRenderTypes.GLOW.drawnVertices();
        // The draw list of this frame, taken while still charging, is checked after the keys are
        // released.
        List<BufferUploader.Draw> draws = g.frame();
        g.client().options.keyUse.setDown(false);
        g.client().options.keyShift.setDown(false);
        g.session.tick(5);
        assertTrue(HeartRenderTypes.FLESH.drawnVertices() + HeartRenderTypes.GLOW.drawnVertices() > arm);
        int main = g.client().getMainRenderTarget().frameBufferId;
        // A position-colour draw into any framebuffer other than the main one is taken as the
        // outline mask.
        assertTrue(draws.stream().anyMatch(d -> d.target() != main && d.state().format() == DefaultVertexFormat.POSITION_COLOR),
                "the villager's silhouette goes into the outline mask");
        // Discarded so that the next test does not see it.
        villager.discard();
    }

    @Test @Order(3) void sprintingWithTheDaggerLeavesACloneThatIsDrawn() {
        g.hold(InteractionHand.MAIN_HAND, ModItems.ASSASSIN_DAGGER.get());
        // The player's skin texture id; before any clone exists, no draw in the first frame uses
        // it.
        int skin = g.textureId(g.client().player.getSkin().texture());
        assertTrue(g.frame().stream().noneMatch(d -> d.texture() == skin));
        g.client().options.keyUp.setDown(true);
        g.client().options.keySprint.setDown(true);
        // Three ticks of sprinting forward start stealth.
        g.session.tick(3);
        g.client().options.keyUp.setDown(false);
        g.client().options.keySprint.setDown(false);
        // The clone stays where stealth began, behind the player: turn round to see it.
        g.player().setYRot(180);
        g.session.tick();
        // Exactly one clone stands within the 100-block box around the start.
        assertEquals(1, g.level().getEntitiesOfClass(AssassinCloneEntity.class, new AABB(-50, -10, -50, 50, 10, 50)).size());
        assertTrue(g.frame().stream().anyMatch(d -> d.texture() == skin && d.state().vertexCount() > 0));
    }
}
