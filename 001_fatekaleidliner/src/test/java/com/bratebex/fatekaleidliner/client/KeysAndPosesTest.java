package com.bratebex.fatekaleidliner.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.cardsleeve.ModDataComponents;
import com.bratebex.fatekaleidliner.classcard.ClassCardPayloads;
import com.bratebex.fatekaleidliner.item.ModItems;
import com.bratebex.fatekaleidliner.network.FireBladePayload;
import com.bratebex.fatekaleidliner.network.ShieldStatePayload;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.network.PayloadNetwork;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J24: the shield key, the blade on attack, the shield and heart arm poses, no hurt shake from the wings' drain. */
class KeysAndPosesTest {
    @TempDir static Path dir;
    static ClientPlay g;

    @BeforeAll static void boot() { g = new ClientPlay(dir); }

    @AfterEach void reset() { g.reset(); }

    static ItemStack ruby() { return new ItemStack(ModItems.RUBY.get()); }

    static List<Boolean> shieldSends() {
        return PayloadNetwork.sentToServer().stream().filter(p -> p instanceof ShieldStatePayload)
                .map(p -> ((ShieldStatePayload) p).active()).toList();
    }

    /** Vertices drawn in the given render type by the frame of one more tick. */
    static int vertices(RenderType type) {
        int before = type.drawnVertices();
        g.frames(1);
        return type.drawnVertices() - before;
    }

    @Test void vSendsTheShieldStateOnceAndSlowsWalkingUntilReleased() {
        g.hands(ruby(), ItemStack.EMPTY);
        PayloadNetwork.clearLog();
        g.mc().options.keyUp.setDown(true);
        ModClientSetup.SHIELD_KEY.setDown(true);
        g.frames(10);
        assertEquals(List.of(true), shieldSends());
        assertTrue(ClientShieldState.isActive(g.mc().player));
        assertEquals(0.2F, g.mc().player.input.forwardImpulse, 1e-6);

        ModClientSetup.SHIELD_KEY.setDown(false);
        g.frames(3);
        g.mc().options.keyUp.setDown(false);
        assertEquals(List.of(true, false), shieldSends());
        assertEquals(1.0F, g.mc().player.input.forwardImpulse, 1e-6);
    }

    @Test void heldVCountsAsReleasedWhileTheRubyIsAwayOrAScreenIsOpen() {
        g.hands(ruby(), ItemStack.EMPTY);
        g.frames(1);
        PayloadNetwork.clearLog();
        ModClientSetup.SHIELD_KEY.setDown(true);
        g.frames(3);
        g.hands(ItemStack.EMPTY, ItemStack.EMPTY);
        g.frames(3);
        g.hands(ruby(), ItemStack.EMPTY);
        g.frames(3);
        g.mc().options.keyInventory.setDown(true);
        g.frames(3);
        g.mc().options.keyInventory.setDown(false);
        g.mc().setScreen(null);
        g.frames(3);
        ModClientSetup.SHIELD_KEY.setDown(false);
        g.frames(3);
        assertEquals(List.of(true, false, true, false, true, false), shieldSends());
    }

    @Test void attackKeyWithARubySendsTheBladeOnlyAtFullAttackStrength() {
        g.hands(ruby(), ItemStack.EMPTY);
        g.frames(20);
        PayloadNetwork.clearLog();
        for (int i = 0; i < 2; i++) {
            g.mc().options.keyAttack.setDown(true);
            g.frames(1);
            g.mc().options.keyAttack.setDown(false);
        }
        g.frames(20);
        g.mc().options.keyAttack.setDown(true);
        g.frames(1);
        g.mc().options.keyAttack.setDown(false);
        g.hands(ItemStack.EMPTY, ItemStack.EMPTY);
        g.frames(20);
        g.mc().options.keyAttack.setDown(true);
        g.frames(1);
        g.mc().options.keyAttack.setDown(false);
        assertEquals(2, PayloadNetwork.sentToServer().stream().filter(p -> p instanceof FireBladePayload).count());
    }

    @Test void shieldRaisesTheArmAndAnArmedHeartHidesIt() {
        g.hands(ruby(), ItemStack.EMPTY);
        g.mc().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        PlayerModel<?> model = ((PlayerRenderer) g.mc().getEntityRenderDispatcher().getRenderer(g.mc().player)).getModel();
        ModClientSetup.SHIELD_KEY.setDown(true);
        g.frames(3);
        assertEquals(HumanoidModel.ArmPose.BOW_AND_ARROW, model.rightArmPose);
        ModClientSetup.SHIELD_KEY.setDown(false);
        g.frames(3);
        assertEquals(HumanoidModel.ArmPose.ITEM, model.rightArmPose);

        // The heart: assassin form, empty main hand, charge on the other player, release to arm.
        g.mc().options.setCameraType(CameraType.FIRST_PERSON);
        ItemStack satchel = new ItemStack(ModItems.CLASS_CARD_SATCHEL.get());
        satchel.set(ModDataComponents.SATCHEL_CONTENTS.get(), ItemContainerContents.fromItems(List.of(new ItemStack(ModItems.ASSASSIN_CARD.get()))));
        g.p().getInventory().setItem(9, satchel);
        g.hands(ItemStack.EMPTY, ruby());
        ClassCardPayloads.sendTransformRequest(0);
        g.frames(2);
        RenderType skin = model.renderType(g.mc().player.getSkin().texture());
        int hand = vertices(skin);
        g.other("Target", 6.5);
        g.mc().options.keyShift.setDown(true);
        g.frames(1);
        g.mc().options.keyUse.setDown(true);
        int charging = vertices(skin);
        g.frames(41);
        g.mc().options.keyUse.setDown(false);
        g.frames(2);
        int armed = vertices(skin);
        g.mc().options.keyShift.setDown(false);
        assertTrue(hand > 0);
        assertEquals(hand, charging - armed);
        g.frames(40);
    }

    @Test void theWingsDrainOfOneHpCausesNoHurtShakeButARealHitDoes() {
        g.wings();
        float health = g.p().getHealth();
        for (int i = 0; i < 320 && g.p().getHealth() == health; i++) g.frames(1);
        assertEquals(health - 1.0F, g.p().getHealth(), 1e-4);
        assertTrue(g.p().hurtTime > 0);
        int shake = 0;
        for (int i = 0; i < 14; i++) shake = Math.max(shake, frameHurtTime());
        assertEquals(0, shake);

        g.p().hurt(g.p().damageSources().magic(), 3.0F);
        assertTrue(frameHurtTime() > 0);
        g.hands(ItemStack.EMPTY, ItemStack.EMPTY);
    }

    /** The local player's hurt time as the frame of one more tick drew it. */
    static int frameHurtTime() {
        g.frames(1);
        return g.mc().player.hurtTime;
    }
}
