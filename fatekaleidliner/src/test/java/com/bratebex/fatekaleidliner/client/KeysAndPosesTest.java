/*
 * Input and pose tests on one shared world, reset after each. Some read packets sent to the server
 * from the payload log; others read model poses, skin-vertex deltas per frame, and the client
 * player's hurt time. The shield key sends its state only on change and counts as released while
 * no ruby is held or a screen is open. The attack key sends a blade only at full strength. The
 * shield raises the arm and an armed heart hides it. The wings' drain does not shake the screen.
 */
package com.bratebex.fatekaleidliner.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.Game;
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
import net.neoforged.neoforge.network.PayloadNetwork;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J24: the shield key, the blade on attack, the shield and heart arm poses, no hurt shake from the wings' drain. */
class KeysAndPosesTest {
    @TempDir static Path dir;
    static Game g;

    @BeforeAll static void boot() { g = Game.boot(dir).floor(0, 8, -8, 24).at(0.5, 1, 0.5); g.frames(2); }

    @AfterEach void reset() { g.reset(); }

    static ItemStack ruby() { return new ItemStack(ModItems.RUBY.get()); }

    /**
     * The active flag of each shield packet sent, in order, so List.of(true) means exactly one
     * packet was sent.
     */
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
        g.client().options.keyUp.setDown(true);
        ModClientSetup.SHIELD_KEY.setDown(true);
        g.frames(10);
        // Ten frames with the key held produce a single packet, so the state is sent only when it
        // changes.
        assertEquals(List.of(true), shieldSends());
        assertTrue(ClientShieldState.isActive(g.client().player));
        // Walking input is cut to 0.2 while shielding and is back to 1.0 after release.
        assertEquals(0.2F, g.client().player.input.forwardImpulse, 1e-6);

        ModClientSetup.SHIELD_KEY.setDown(false);
        g.frames(3);
        g.client().options.keyUp.setDown(false);
        assertEquals(List.of(true, false), shieldSends());
        assertEquals(1.0F, g.client().player.input.forwardImpulse, 1e-6);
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
        g.client().options.keyInventory.setDown(true);
        g.frames(3);
        g.client().options.keyInventory.setDown(false);
        g.client().setScreen(null);
        g.frames(3);
        ModClientSetup.SHIELD_KEY.setDown(false);
        g.frames(3);
        // Press gives true, emptying the hands gives false, the ruby returning gives true, opening
        // the inventory gives false, closing it gives true, and releasing gives false.
        assertEquals(List.of(true, false, true, false, true, false), shieldSends());
    }

    @Test void attackKeyWithARubySendsTheBladeOnlyAtFullAttackStrength() {
        g.hands(ruby(), ItemStack.EMPTY);
        // Twenty frames let the attack strength fill before the log is cleared.
        g.frames(20);
        PayloadNetwork.clearLog();
        // Two presses one frame apart: only the first is at full strength.
        for (int i = 0; i < 2; i++) {
            g.client().options.keyAttack.setDown(true);
            g.frames(1);
            g.client().options.keyAttack.setDown(false);
        }
        g.frames(20);
        // After 20 more frames the third press sends again; the press with empty hands sends
        // nothing, for a total of 2.
        g.client().options.keyAttack.setDown(true);
        g.frames(1);
        g.client().options.keyAttack.setDown(false);
        g.hands(ItemStack.EMPTY, ItemStack.EMPTY);
        g.frames(20);
        g.client().options.keyAttack.setDown(true);
        g.frames(1);
        g.client().options.keyAttack.setDown(false);
        assertEquals(2, PayloadNetwork.sentToServer().stream().filter(p -> p instanceof FireBladePayload).count());
    }

    @Test void shieldRaisesTheArmAndAnArmedHeartHidesIt() {
        g.hands(ruby(), ItemStack.EMPTY);
        // Third-person view, so the player's own model is posed each frame.
        g.client().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        PlayerModel<?> model = ((PlayerRenderer) g.client().getEntityRenderDispatcher().getRenderer(g.client().player)).getModel();
        ModClientSetup.SHIELD_KEY.setDown(true);
        g.frames(3);
        assertEquals(HumanoidModel.ArmPose.BOW_AND_ARROW, model.rightArmPose);
        ModClientSetup.SHIELD_KEY.setDown(false);
        g.frames(3);
        assertEquals(HumanoidModel.ArmPose.ITEM, model.rightArmPose);

        // The heart: assassin form, empty main hand, charge on the other player, release to arm.
        g.client().options.setCameraType(CameraType.FIRST_PERSON);
        g.assassin();
        g.frames(2);
        // The render type of the local skin; its vertex delta in first person measures the bare
        // arm.
        RenderType skin = model.renderType(g.client().player.getSkin().texture());
        int hand = vertices(skin);
        g.join("Target", 0.5, 1, 6.5);
        g.client().options.keyShift.setDown(true);
        g.frames(1);
        g.client().options.keyUse.setDown(true);
        int charging = vertices(skin);
        g.frames(41);
        g.client().options.keyUse.setDown(false);
        g.frames(2);
        int armed = vertices(skin);
        g.client().options.keyShift.setDown(false);
        assertTrue(hand > 0);
        // Charging minus armed equals one bare-hand frame, so the armed heart removes exactly the
        // arm's vertices.
        assertEquals(hand, charging - armed);
        g.frames(40);
    }

    @Test void theWingsDrainOfOneHpCausesNoHurtShakeButARealHitDoes() {
        g.wings();
        float health = g.player().getHealth();
        // Waits up to 320 frames for the wings' drain to take 1 HP.
        for (int i = 0; i < 320 && g.player().getHealth() == health; i++) g.frames(1);
        assertEquals(health - 1.0F, g.player().getHealth(), 1e-4);
        // The server player registers the drain as hurt, yet the client player's hurt time stays 0
        // over the next 14 frames.
        assertTrue(g.player().hurtTime > 0);
        int shake = 0;
        for (int i = 0; i < 14; i++) shake = Math.max(shake, frameHurtTime());
        assertEquals(0, shake);

        // A real 3-point magic hit does set the client's hurt time.
        g.player().hurt(g.player().damageSources().magic(), 3.0F);
        assertTrue(frameHurtTime() > 0);
        g.hands(ItemStack.EMPTY, ItemStack.EMPTY);
    }

    /** The local player's hurt time as the frame of one more tick drew it. */
    static int frameHurtTime() {
        g.frames(1);
        return g.client().player.hurtTime;
    }
}
