package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.entity.CrescentBladeEntity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class CrescentBladeRenderer extends EntityRenderer<CrescentBladeEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "textures/entity/crescent_blade.png");

    /** Blades closer than this to the camera are not rendered. */
    public static final double NEAR_CAMERA_HIDE_DISTANCE = 0.35D;

    public CrescentBladeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(CrescentBladeEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (WandShaderCompat.shadowPass()) {
            return; // blades are not drawn into the shadow pass
        }
        // Squared distances avoid a square root: 0.35² = 0.1225.
        if (entity.position().distanceToSqr(
                Minecraft.getInstance().gameRenderer.getMainCamera().getPosition())
                < NEAR_CAMERA_HIDE_DISTANCE * NEAR_CAMERA_HIDE_DISTANCE) {
            return;
        }
        // Orient the quad along the motion vector; per-blade roll turns it around the travel axis.
        Vec3 forward = entity.getDeltaMovement();
        // Near-zero motion falls back to +Z so that normalize never divides by zero.
        if (forward.lengthSqr() < 1.0E-6D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        forward = forward.normalize();
        Vec3 back = forward.scale(-1.0D);
        // world up × forward gives a horizontal right vector. It vanishes when the motion is
        // vertical.
        Vec3 horizontalRight = new Vec3(0.0D, 1.0D, 0.0D).cross(forward);
        Vec3 right;
        Vec3 up;
        if (horizontalRight.lengthSqr() < 1.0E-6D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);      // moving straight up or down
            // up is perpendicular to both right and the travel axis.
            up = right.cross(back).normalize();
        } else {
            right = horizontalRight.normalize();
            up = new Vec3(0.0D, 1.0D, 0.0D);
        }
        int roll = entity.getRollDegrees();
        if (roll != 0) {
            double rollRadians = Math.toRadians(roll);
            // Roll spins both basis vectors around the unit travel axis, as rotateAround requires.
            right = rotateAround(right, forward, rollRadians);
            up = rotateAround(up, forward, rollRadians);
        }
        // JOML takes these values column by column. Local X maps to right, local Y maps to back
        // and local Z maps to up. The quad therefore lies in the right/travel plane.
        Matrix4f orientation = new Matrix4f(
                (float) right.x, (float) right.y, (float) right.z, 0.0F,
                (float) back.x, (float) back.y, (float) back.z, 0.0F,
                (float) up.x, (float) up.y, (float) up.z, 0.0F,
                0.0F, 0.0F, 0.0F, 1.0F);
        poseStack.pushPose();
        poseStack.mulPose(orientation);
        // The unit quad becomes 2.5 blocks on a side.
        poseStack.scale(2.5F, 2.5F, 2.5F);

        boolean deferred = WandShaderCompat.deferred();
        // The deferred path gathers vertices with a snapshot of the current model-view matrix and
        // submits them later. Otherwise vertices go straight to the buffer.
        WandEffectGeometry geo = deferred ? new WandEffectGeometry() : null;
        WandVertexBridge consumer = deferred
                ? new WandVertexBridge(geo, new Matrix4f(RenderSystem.getModelViewMatrix()), false)
                : new WandVertexBridge(bufferSource.getBuffer(WandShaderCompat.textured(TEXTURE)), null, false);

        float halfSize = 0.5F;
        float[][] corners = {{-halfSize, -halfSize}, {halfSize, -halfSize}, {halfSize, halfSize}, {-halfSize, halfSize}};
        Matrix4f pose = poseStack.last().pose();
        logDiag(entity, forward, right, up, pose, corners);
        for (float[] corner : corners) {
            float cx = corner[0];
            float cy = corner[1];
            // u comes from cy and v from cx, so the texture is turned so its horizontal runs along
            // the travel axis. 15728880 is full-bright light.
            consumer.addVertex(pose, cx, cy, 0.0F)
                    .setColor(255, 255, 255, 255)
                    .setUv(cy + 0.5F, cx + 0.5F)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(15728880)
                    .setNormal(0.0F, 0.0F, 1.0F);
        }
        // finish must run before submit so the geometry is complete.
        consumer.finish();
        if (deferred) {
            WandEffectPass.submit(TEXTURE, geo);
        }
        // The pose is popped before super.render so the base renderer sees the unrotated stack.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private static final Set<Integer> LOGGED = new HashSet<>();
    private static final int LOGGED_MAX = 64;

    private static void logDiag(CrescentBladeEntity entity, Vec3 forward, Vec3 right, Vec3 up, Matrix4f pose, float[][] corners) {
        int id = entity.getId();
        // HashSet is not thread-safe, so access is synchronized. Each entity id is logged once
        // until the set holds LOGGED_MAX ids; it is then cleared and ids may log again.
        synchronized (LOGGED) {
            if (LOGGED.contains(id)) {
                return;
            }
            if (LOGGED.size() >= LOGGED_MAX) {
                LOGGED.clear();
            }
            LOGGED.add(id);
        }
        Vector3f c0 = pose.transformPosition(new Vector3f(corners[0][0], corners[0][1], 0.0F));
        Vector3f c1 = pose.transformPosition(new Vector3f(corners[1][0], corners[1][1], 0.0F));
        Vector3f c2 = pose.transformPosition(new Vector3f(corners[2][0], corners[2][1], 0.0F));
        Vector3f c3 = pose.transformPosition(new Vector3f(corners[3][0], corners[3][1], 0.0F));
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 camPos = camera.getPosition();
        double camDist = camPos.distanceTo(entity.position());
        FateKaleidLiner.LOGGER.info(
                "[FKL-BLADE-DIAG] id={} roll={} forward=({},{},{}) lateral=({},{},{}) up=({},{},{}) corner0=({},{},{}) corner1=({},{},{}) corner2=({},{},{}) corner3=({},{},{}) camPos=({},{},{}) camDist={}",
                id, entity.getRollDegrees(),
                fmt(forward.x), fmt(forward.y), fmt(forward.z),
                fmt(right.x), fmt(right.y), fmt(right.z),
                fmt(up.x), fmt(up.y), fmt(up.z),
                fmt(c0.x), fmt(c0.y), fmt(c0.z),
                fmt(c1.x), fmt(c1.y), fmt(c1.z),
                fmt(c2.x), fmt(c2.y), fmt(c2.z),
                fmt(c3.x), fmt(c3.y), fmt(c3.z),
                fmt(camPos.x), fmt(camPos.y), fmt(camPos.z),
                fmt(camDist));
    }

    private static String fmt(double value) {
        return String.format("%.3f", value);
    }

    /** Rodrigues rotation of {@code v} around the unit {@code axis} by {@code angle} radians. */
    private static Vec3 rotateAround(Vec3 v, Vec3 axis, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return v.scale(cos)
                .add(axis.cross(v).scale(sin))
                .add(axis.scale(axis.dot(v) * (1.0D - cos)));
    }

    @Override
    public ResourceLocation getTextureLocation(CrescentBladeEntity entity) {
        return TEXTURE;
    }
}
