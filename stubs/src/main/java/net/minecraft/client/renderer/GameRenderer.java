// Plain stand-in for Minecraft's GameRenderer (written from the mod's calls alone).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Draws the world part of a frame: sets the camera on the player, builds the view and projection
 * matrices, has the level renderer draw the level, then draws the first-person hands.
 */
public class GameRenderer {
    /** Vertical field of view in degrees (the stand-in has no FOV option). */
    private static final float FOV = 70.0F;
    private static final float NEAR = 0.05F;
    /** Far plane in blocks: 16 chunks. */
    private static final float FAR = 256.0F;

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final LevelRenderer levelRenderer;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.levelRenderer = new LevelRenderer(minecraft);
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** Draws the level as the local player sees it; nothing without a level and player. */
    public void renderLevel(DeltaTracker deltaTracker) {
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            return;
        }
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        CameraType cameraType = minecraft.options.getCameraType();
        mainCamera.setup(player, !cameraType.isFirstPerson(), cameraType.isMirrored(), partialTick);
        Window window = minecraft.getWindow();
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(FOV),
                (float) window.getWidth() / Math.max(1, window.getHeight()), NEAR, FAR);
        // The view turns world directions into camera space: the inverse of the camera's rotation.
        Matrix4f modelView = new Matrix4f().rotation(new Quaternionf(mainCamera.rotation()).conjugate());
        minecraft.getMainRenderTarget().bindWrite(true);
        levelRenderer.renderLevel(deltaTracker, mainCamera, modelView, projection);
        if (cameraType.isFirstPerson()) {
            renderItemInHand(player, partialTick);
        }
    }

    /**
     * Each hand posts RenderHandEvent (cancelling hides it); a held item is placed by its client
     * extension's hand transform or the default spot and drawn, an empty main hand draws the arm.
     */
    private void renderItemInHand(LocalPlayer player, float partialTick) {
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        HumanoidArm mainArm = player.getMainArm();
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, stack)).isCanceled()) {
                continue;
            }
            HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? mainArm
                    : mainArm == HumanoidArm.RIGHT ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
            float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
            PoseStack poseStack = new PoseStack();
            if (stack.isEmpty()) {
                EntityRenderer<? super LocalPlayer> renderer = minecraft.getEntityRenderDispatcher().getRenderer(player);
                if (hand == InteractionHand.MAIN_HAND && !player.isInvisible() && renderer instanceof PlayerRenderer playerRenderer) {
                    poseStack.translate(side * 0.64F, -0.6F, -0.72F);
                    playerRenderer.renderHand(poseStack, buffers, LightTexture.FULL_BRIGHT, player, arm);
                }
                continue;
            }
            if (!IClientItemExtensions.of(stack).applyForgeHandTransform(poseStack, player, arm, stack, partialTick,
                    0.0F, 0.0F)) {
                poseStack.translate(side * 0.56F, -0.52F, -0.72F);
            }
            minecraft.getItemRenderer().renderStatic(stack, ItemDisplayContext.NONE, LightTexture.FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY, poseStack, buffers, player.level(), player.getId());
        }
        buffers.endBatch();
    }
}
