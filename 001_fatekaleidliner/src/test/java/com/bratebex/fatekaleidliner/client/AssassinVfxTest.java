package com.bratebex.fatekaleidliner.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bratebex.fatekaleidliner.assassinheart.HeartRenderTypes;
import com.bratebex.fatekaleidliner.cardsleeve.ModDataComponents;
import com.bratebex.fatekaleidliner.classcard.ClassCardKeybinds;
import com.bratebex.fatekaleidliner.classcard.ClassCardPanelScreen;
import com.bratebex.fatekaleidliner.classcard.DreamSummonRenderTypes;
import com.bratebex.fatekaleidliner.classcard.AssassinCloneEntity;
import com.bratebex.fatekaleidliner.classcard.ModClassCardEffects;
import com.bratebex.fatekaleidliner.item.ModItems;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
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
    static VfxGame g;

    @BeforeAll static void boot() { g = new VfxGame(dir); }

    @Test @Order(1) void dreamSummonChargeDrawsItsInkThenTransforms() {
        ItemStack satchel = new ItemStack(ModItems.CLASS_CARD_SATCHEL.get());
        satchel.set(ModDataComponents.SATCHEL_CONTENTS.get(), ItemContainerContents.fromItems(List.of(new ItemStack(ModItems.ASSASSIN_CARD.get()))));
        g.p().getInventory().add(satchel);
        g.hold(InteractionHand.OFF_HAND, ModItems.RUBY.get());
        g.mc().options.keyShift.setDown(true);
        g.press(ClassCardKeybinds.PANEL_KEY);
        g.mc().options.keyShift.setDown(false);
        assertInstanceOf(ClassCardPanelScreen.class, g.mc().screen);
        AbstractWidget card = g.mc().screen.children().get(0);
        // Click the middle of the first card's cell.
        int x = 0, y = 0;
        while (!card.isMouseOver(x, y)) if (++x > g.mc().screen.width) { x = 0; y++; }
        assertTrue(g.mc().screen.mouseClicked(x + 8, y + 8, 0));
        g.s.tick(10);
        int ink = DreamSummonRenderTypes.INK.drawnVertices();
        g.frame();
        assertTrue(DreamSummonRenderTypes.INK.drawnVertices() > ink);
        g.s.tick(80);
        assertTrue(g.p().hasEffect(ModClassCardEffects.ASSASSIN_FORM));
        assertSame(ModItems.ASSASSIN_DAGGER.get(), g.p().getOffhandItem().getItem());
    }

    @Test @Order(2) void chargingTheHeartDrawsTheArmAndTheTargetOutline() {
        g.p().getInventory().add(g.p().getMainHandItem().copy());
        g.hold(InteractionHand.MAIN_HAND, null);
        Villager villager = EntityType.VILLAGER.create(g.level());
        villager.setPos(0.5, 1, 10.5);
        g.level().addFreshEntity(villager);
        g.mc().options.keyShift.setDown(true);
        g.mc().options.keyUse.setDown(true);
        g.s.tick(20);
        int arm = HeartRenderTypes.FLESH.drawnVertices() + HeartRenderTypes.GLOW.drawnVertices();
        List<BufferUploader.Draw> draws = g.frame();
        g.mc().options.keyUse.setDown(false);
        g.mc().options.keyShift.setDown(false);
        g.s.tick(5);
        assertTrue(HeartRenderTypes.FLESH.drawnVertices() + HeartRenderTypes.GLOW.drawnVertices() > arm);
        int main = g.mc().getMainRenderTarget().frameBufferId;
        assertTrue(draws.stream().anyMatch(d -> d.target() != main && d.state().format() == DefaultVertexFormat.POSITION_COLOR),
                "the villager's silhouette goes into the outline mask");
        villager.discard();
    }

    @Test @Order(3) void sprintingWithTheDaggerLeavesACloneThatIsDrawn() {
        g.hold(InteractionHand.MAIN_HAND, ModItems.ASSASSIN_DAGGER.get());
        int skin = g.textureId(g.mc().player.getSkin().texture());
        assertTrue(g.frame().stream().noneMatch(d -> d.texture() == skin));
        g.mc().options.keyUp.setDown(true);
        g.mc().options.keySprint.setDown(true);
        g.s.tick(3);
        g.mc().options.keyUp.setDown(false);
        g.mc().options.keySprint.setDown(false);
        // The clone stays where stealth began, behind the player: turn round to see it.
        g.p().setYRot(180);
        g.s.tick();
        assertEquals(1, g.level().getEntitiesOfClass(AssassinCloneEntity.class, new AABB(-50, -10, -50, 50, 10, 50)).size());
        assertTrue(g.frame().stream().anyMatch(d -> d.texture() == skin && d.state().vertexCount() > 0));
    }
}
