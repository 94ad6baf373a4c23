package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.bratebex.fatekaleidliner.entity.SapphireBeamEntity;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the sapphire beam as one flat camera-facing ribbon along the flight direction, shifted
 * sideways by SIDE_OFFSET.
 */
public class SapphireBeamRenderer extends EntityRenderer<SapphireBeamEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "textures/entity/sapphire_beam.png");

    /** Hide the ribbon once its drawn centre is this close to the camera. */
    public static final double NEAR_CAMERA_HIDE_DISTANCE = 0.35;

    /** Total length of the ribbon along the flight direction. */
    public static final float BEAM_LENGTH = 5.0f;
    /** Total width of the ribbon. */
    public static final float BEAM_WIDTH = 0.56f;
    /** Ribbon centre offset along flight-right. */
    public static final double SIDE_OFFSET = 0.7;

    public SapphireBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** Flight-right in world space (forward × up) — the offset axis. */
    private static Vec3 flightRight(Vec3 forward) {
        Vec3 right = forward.cross(new Vec3(0, 1, 0));
        // Vertical flight has no flight-right, so the offset becomes zero and the ribbon stays on
        // the entity.
        return right.lengthSqr() < 1.0e-6 ? Vec3.ZERO : right.normalize();
    }

    @Override
    public void render(SapphireBeamEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Not drawn in the shadow pass.
        if (WandShaderCompat.shadowPass()) return;

        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();

        // The direction comes from velocity. A stationary entity is drawn facing +Z.
        Vec3 forward = entity.getDeltaMovement();
        if (forward.lengthSqr() < 1.0e-6) {
            forward = new Vec3(0, 0, 1);
        }
        forward = forward.normalize();

        // Only the drawn centre is shifted; the entity position itself is unchanged.
        Vec3 shift = flightRight(forward).scale(SIDE_OFFSET);
        // Only the camera distance checks use drawn. The pose is shifted separately below.
        Vec3 drawn = entity.position().add(shift);

        if (drawn.distanceToSqr(camera.getPosition())
                < NEAR_CAMERA_HIDE_DISTANCE * NEAR_CAMERA_HIDE_DISTANCE) {
            return;
        }

        // Camera-facing frame: local x = flight (UV u), local y = width across the view.
        Vec3 toCamera = camera.getPosition().subtract(drawn);
        if (toCamera.lengthSqr() < 1.0e-6) {
            toCamera = forward;
        }
        toCamera = toCamera.normalize();

        // zAxis is perpendicular to both the flight line and the view ray. The ribbon spans
        // forward and zAxis, so it turns toward the camera while staying along the flight line.
        Vec3 zAxis = forward.cross(toCamera);
        if (zAxis.lengthSqr() < 1.0e-6) {
            // Looking straight down the flight line: degrade to world-up as the width axis.
            zAxis = forward.cross(new Vec3(0, 1, 0));
            if (zAxis.lengthSqr() < 1.0e-6) {
                zAxis = new Vec3(1, 0, 0);
            }
        }
        zAxis = zAxis.normalize();
        Vec3 yAxis = zAxis.cross(forward).normalize();

        // Columns = the axes, so local coordinates map straight to world.
        Matrix4f rotation = new Matrix4f(
                (float) forward.x, (float) forward.y, (float) forward.z, 0f,
                (float) zAxis.x, (float) zAxis.y, (float) zAxis.z, 0f,
                (float) yAxis.x, (float) yAxis.y, (float) yAxis.z, 0f,
                0f, 0f, 0f, 1f
        );

        poseStack.pushPose();
        // The incoming pose is already at the entity position, so only the sideways shift is
        // added.
        poseStack.translate(shift.x, shift.y, shift.z);
        poseStack.mulPose(rotation);

        boolean deferred = WandShaderCompat.deferred();
        WandEffectGeometry payload = deferred ? new WandEffectGeometry() : null;
        // In deferred mode vertices go into a payload with the current model-view matrix.
        // Otherwise they go straight into the textured buffer.
        WandVertexBridge consumer = deferred
                ? new WandVertexBridge(payload, new Matrix4f(RenderSystem.getModelViewMatrix()), false)
                : new WandVertexBridge(bufferSource.getBuffer(WandShaderCompat.textured(TEXTURE)), null, false);
        Matrix4f matrix = poseStack.last().pose();

        // One ribbon quad: {x, y, u, v}.
        float hl = BEAM_LENGTH / 2.0f;
        float hw = BEAM_WIDTH / 2.0f;
        // u runs 0→1 from tail to head along the flight line, and v runs from 1 on one edge to 0
        // on the other.
        float[][] quad = {
                {-hl, -hw, 0f, 1f},
                { hl, -hw, 1f, 1f},
                { hl,  hw, 1f, 0f},
                {-hl,  hw, 0f, 0f},
        };

        for (float[] corner : quad) {
            consumer.addVertex(matrix, corner[0], corner[1], 0f)
                    .setColor(255, 255, 255, 255)
                    .setUv(corner[2], corner[3])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(0f, 0f, 1f);
        }

        consumer.finish();
        // The deferred path submits once per entity, so every sapphire beam is its own submit.
        if (deferred) WandEffectPass.submit(TEXTURE, payload);
        // The pose is popped before super.render, so the base renderer gets the unshifted,
        // unrotated pose.
        poseStack.popPose();

        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(SapphireBeamEntity entity) {
        return TEXTURE;
    }
}
