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
 * Axis-aligned billboard for Sapphire's beam.
 *
 * <p>The flight axis comes from entity velocity. The quad's long edge follows
 * that axis and the quad turns about it to face the camera. The ribbon is drawn
 * shifted sideways along the flight-right axis.
 */
public class SapphireBeamRenderer extends EntityRenderer<SapphireBeamEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fatekaleidliner", "textures/entity/sapphire_beam.png");

    /** Metres. Hide the ribbon if its lateral center gets this close to the camera. */
    public static final double NEAR_CAMERA_HIDE_DISTANCE = 0.35;

    /** Overall beam length (quad X). */
    public static final float BEAM_LENGTH = 5.0f;
    /** Full width (quad Y). */
    public static final float BEAM_WIDTH = 0.56f;
    /** Sideways offset of the drawn ribbon along the flight-right axis. */
    public static final double SIDE_OFFSET = 0.7;

    public SapphireBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Right-hand side of the flight path, from forward crossed with world up. For a unit forward
     * its squared length is 1 - y², so only shots with |y| above 0.9999995 fall under the cutoff
     * and get a zero vector.
     */
    private static Vec3 flightRight(Vec3 flightForward) {
        // Stable right for horizontal shots; near-vertical shots get no sideways offset.
        Vec3 right = flightForward.cross(new Vec3(0.0, 1.0, 0.0));
        if (right.lengthSqr() < 1.0e-6) {
            return Vec3.ZERO;
        }
        return right.normalize();
    }

    @Override
    public void render(SapphireBeamEntity beam, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Not drawn in the shadow pass.
        if (WandShaderCompat.shadowPass()) return;

        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();

        // A motionless beam has no flight axis. It falls back to +Z so normalize never sees a zero
        // vector.
        Vec3 forward = beam.getDeltaMovement();
        if (forward.lengthSqr() < 1.0e-6) {
            forward = new Vec3(0, 0, 1);
        }
        forward = forward.normalize();
        Vec3 right = flightRight(forward);
        // The ribbon sits 0.7 to the flight-right. This is zero when flightRight returns zero, so
        // vertical shots draw centred on the entity.
        Vec3 side = right.scale(SIDE_OFFSET);

        // World-space centre of the drawn ribbon, used only for the camera tests. The pose itself
        // is moved by side further down.
        Vec3 center = beam.position().add(side);

        // Fully suppress the ribbon once its lateral center is within
        // NEAR_CAMERA_HIDE_DISTANCE of the camera.
        if (center.distanceToSqr(camera.getPosition()) < NEAR_CAMERA_HIDE_DISTANCE * NEAR_CAMERA_HIDE_DISTANCE) {
            // Returning here also skips super.render for this frame.
            return;
        }

        Vec3 toCamera = camera.getPosition().subtract(center);
        if (toCamera.lengthSqr() < 1.0e-6) {
            toCamera = forward;
        } else {
            toCamera = toCamera.normalize();
        }

        // Width axis, perpendicular to both the flight axis and the view line, so the face turns
        // toward the camera. It vanishes when the camera sits on the flight axis. Then world up is
        // used, and then world X.
        Vec3 quadRight = forward.cross(toCamera);
        if (quadRight.lengthSqr() < 1.0e-6) {
            quadRight = forward.cross(new Vec3(0, 1, 0));
            if (quadRight.lengthSqr() < 1.0e-6) {
                quadRight = new Vec3(1, 0, 0);
            }
        }
        quadRight = quadRight.normalize();

        // Quad normal: perpendicular to the flight axis and the width axis,
        // pointing toward the camera.
        Vec3 quadUp = quadRight.cross(forward).normalize();

        // JOML takes these sixteen values column by column, so local X maps to forward, local Y to
        // quadRight and local Z to quadUp.
        org.joml.Matrix4f rot = new org.joml.Matrix4f(
                (float) forward.x, (float) forward.y, (float) forward.z, 0.0f,
                (float) quadRight.x, (float) quadRight.y, (float) quadRight.z, 0.0f,
                (float) quadUp.x, (float) quadUp.y, (float) quadUp.z, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f);

        poseStack.pushPose();
        // The pose stack arrives at the entity's position relative to the camera, so only the
        // sideways offset is added before rotating.
        poseStack.translate(side.x, side.y, side.z);
        poseStack.mulPose(rot);

        boolean deferred = WandShaderCompat.deferred();
        WandEffectGeometry payload = deferred ? new WandEffectGeometry() : null;
        // In deferred mode vertices go into a payload with the current model-view matrix.
        // Otherwise they go straight into the textured buffer.
        WandVertexBridge vc = deferred
                ? new WandVertexBridge(payload, new Matrix4f(RenderSystem.getModelViewMatrix()), false)
                : new WandVertexBridge(bufferSource.getBuffer(WandShaderCompat.textured(TEXTURE)), null, false);
        Matrix4f mat = poseStack.last().pose();

        // With the defaults this is 2.5 each way along the axis and 0.28 each way across.
        float lenHalf = BEAM_LENGTH / 2.0f;
        float widHalf = BEAM_WIDTH / 2.0f;

        // Quad in local XY plane at Z=0 (local +Z points toward camera, forward
        // maps to local +X). UV: u along length, v across width. Drawn at full
        // brightness so the bolt stays glowing.
        float[][] verts = {
            {-lenHalf, -widHalf, 0, 1},
            {lenHalf, -widHalf, 1, 1},
            {lenHalf, widHalf, 1, 0},
            {-lenHalf, widHalf, 0, 0},
        };

        for (float[] v : verts) {
            vc.addVertex(mat, v[0], v[1], 0)
                    .setColor(255, 255, 255, 255)
                    .setUv(v[2], v[3])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(LightTexture.FULL_BRIGHT) // full block and sky light
                    .setNormal(0, 0, 1);
        }
        vc.finish();
        // The deferred path submits once per entity, so every sapphire beam is its own submit.
        if (deferred) WandEffectPass.submit(TEXTURE, payload);

        poseStack.popPose();
        // Called after popPose, so the base renderer draws without the beam's offset and rotation.
        super.render(beam, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(SapphireBeamEntity entity) {
        return TEXTURE;
    }
}
