package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.entity.CrescentBladeEntity;

import java.util.HashSet;
import java.util.Set;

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
import org.joml.Vector3f;

public class CrescentBladeRenderer extends EntityRenderer<CrescentBladeEntity> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fatekaleidliner", "textures/entity/crescent_blade.png");

    /**
     * Camera distance (blocks) below which the blade is not drawn.
     */
    public static final double NEAR_CAMERA_HIDE_DISTANCE = 0.35;

    /**
     * Blade entity ids already logged; cleared once it reaches LOGGED_MAX entries.
     */
    private static final Set<Integer> LOGGED = new HashSet<>();
    private static final int LOGGED_MAX = 64;

    public CrescentBladeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(CrescentBladeEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (WandShaderCompat.shadowPass()) {
            return; // blades are not drawn into the shadow pass
        }
        // Skip rendering when the camera is right next to the blade.
        Camera cameraPre = Minecraft.getInstance().gameRenderer.getMainCamera();
        // Squared distances avoid a square root: the blade is hidden when it is nearer than 0.35
        // blocks, i.e. the squared distance is below 0.1225.
        if (entity.position().distanceToSqr(cameraPre.getPosition())
                < NEAR_CAMERA_HIDE_DISTANCE * NEAR_CAMERA_HIDE_DISTANCE) {
            return;
        }

        // Local basis from the flight direction. When flying straight up or down,
        // cross(world up, forward) is zero, so +X is used as lateral instead.
        Vec3 forward = entity.getDeltaMovement();
        // With no movement there is no direction to align to, so +Z stands in and the basis is
        // never built from a zero vector.
        if (forward.lengthSqr() < 1.0E-6) {
            forward = new Vec3(0, 0, 1);
        }
        forward = forward.normalize();
        // The quad's second axis points against the flight direction.
        Vec3 look = forward.scale(-1.0);

        Vec3 lat = new Vec3(0, 1, 0).cross(forward);
        Vec3 cAxis;
        if (lat.lengthSqr() < 1.0E-6) {
            lat = new Vec3(1, 0, 0);
            cAxis = lat.cross(look).normalize();
        } else {
            lat = lat.normalize();
            cAxis = new Vec3(0, 1, 0);
        }

        // Roll the basis around `forward` by the entity's roll angle.
        int rollDegrees = entity.getRollDegrees();
        if (rollDegrees != 0) {
            double rad = Math.toRadians(rollDegrees);
            lat  = rotateAround(lat,  forward, rad);
            cAxis = rotateAround(cAxis, forward, rad);
        }

        // JOML's constructor is column-major, so each row here becomes a column: local X maps to
        // lat, local Y to look and local Z to cAxis. The flat quad therefore lies in the plane of
        // lat and the flight line.
        Matrix4f m = new Matrix4f(
                (float) lat.x, (float) lat.y, (float) lat.z, 0,
                (float) look.x, (float) look.y, (float) look.z, 0,
                (float) cAxis.x, (float) cAxis.y, (float) cAxis.z, 0,
                0, 0, 0, 1
        );

        poseStack.pushPose();
        poseStack.mulPose(m);
        // Enlarge the sprite.
        float scale = 2.5f;
        // With the 0.5 half-size below, the quad ends up 2.5 blocks across.
        poseStack.scale(scale, scale, scale);

        boolean deferred = WandShaderCompat.deferred();
        // The deferred path gathers vertices with a snapshot of the current model-view matrix and
        // submits them later. Otherwise vertices go straight to the buffer, in the emissive
        // translucent pass: keeps the sprite's soft alpha and renders it self-lit.
        WandEffectGeometry geo = deferred ? new WandEffectGeometry() : null;
        WandVertexBridge consumer = deferred
                ? new WandVertexBridge(geo, new Matrix4f(RenderSystem.getModelViewMatrix()), false)
                : new WandVertexBridge(bufferSource.getBuffer(WandShaderCompat.textured(TEXTURE)), null, false);
        float s = 0.5f;
        float[][] corners = {{-s, -s}, {s, -s}, {s, s}, {-s, s}};
        Matrix4f pose = poseStack.last().pose();

        // Diagnostic: log the basis and transformed quad corners once per blade id.
        logDiag(entity, forward, lat, cAxis, pose, corners);

        // Corners go counter-clockwise around a unit square centred on the origin.
        for (float[] c : corners) {
            // U comes from the Y corner and V from the X corner, so the texture is transposed:
            // corner (0.5, -0.5) samples uv (0, 1).
            consumer.addVertex(pose, c[0], c[1], 0)
                    .setColor(255, 255, 255, 255)
                    .setUv(c[1] + 0.5f, c[0] + 0.5f)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(0, 0, 1);
        }
        // finish must run before submit so the geometry is complete.
        consumer.finish();
        if (deferred) {
            WandEffectPass.submit(TEXTURE, geo);
        }

        // The pose is popped before the base render, so the base renderer sees the stack unrotated
        // and unscaled.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * Logs at most once per entity id. The set is cleared after 64 ids, after which those ids can
     * log again. The lock guards the shared set; only the check-and-add is held under it.
     */
    private static void logDiag(CrescentBladeEntity entity, Vec3 forward, Vec3 lat, Vec3 cAxis,
                                Matrix4f pose, float[][] corners) {
        int id = entity.getId();
        synchronized (LOGGED) {
            if (LOGGED.contains(id)) return;
            if (LOGGED.size() >= LOGGED_MAX) {
                LOGGED.clear();
            }
            LOGGED.add(id);
        }
        // The corners go through the same matrix as the vertices, so the logged positions match
        // what is drawn.
        var c0 = pose.transformPosition(new Vector3f(corners[0][0], corners[0][1], 0f));
        var c1 = pose.transformPosition(new Vector3f(corners[1][0], corners[1][1], 0f));
        var c2 = pose.transformPosition(new Vector3f(corners[2][0], corners[2][1], 0f));
        var c3 = pose.transformPosition(new Vector3f(corners[3][0], corners[3][1], 0f));
        Camera cam = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 camPos = cam.getPosition();
        double camDist = camPos.distanceTo(entity.position());
        FateKaleidLiner.LOGGER.info("[FKL-BLADE-DIAG] id={} roll={} forward=({},{},{}) lateral=({},{},{}) up=({},{},{}) corner0=({},{},{}) corner1=({},{},{}) corner2=({},{},{}) corner3=({},{},{}) camPos=({},{},{}) camDist={}",
                id, entity.getRollDegrees(),
                fmt(forward.x), fmt(forward.y), fmt(forward.z),
                fmt(lat.x), fmt(lat.y), fmt(lat.z),
                fmt(cAxis.x), fmt(cAxis.y), fmt(cAxis.z),
                fmt(c0.x), fmt(c0.y), fmt(c0.z),
                fmt(c1.x), fmt(c1.y), fmt(c1.z),
                fmt(c2.x), fmt(c2.y), fmt(c2.z),
                fmt(c3.x), fmt(c3.y), fmt(c3.z),
                fmt(camPos.x), fmt(camPos.y), fmt(camPos.z), fmt(camDist));
    }

    private static String fmt(double v) {
        // Without an explicit locale, the decimal separator follows the default locale and may be
        // a comma.
        return String.format("%.3f", v);
    }

    /** Rodrigues' rotation: rotates vector v around a unit axis by angle (radians). */
    private static Vec3 rotateAround(Vec3 v, Vec3 axis, double rad) {
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        // The axis must be unit length, which it is because forward is normalised. For example,
        // (1,0,0) rotated 90° about (0,0,1) gives (0,1,0).
        return v.scale(cos)
                .add(axis.cross(v).scale(sin))
                .add(axis.scale(axis.dot(v) * (1.0 - cos)));
    }

    @Override
    public ResourceLocation getTextureLocation(CrescentBladeEntity entity) {
        return TEXTURE;
    }
}
