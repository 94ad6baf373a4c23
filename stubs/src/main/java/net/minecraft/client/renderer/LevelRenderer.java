// Plain stand-in for Minecraft's LevelRenderer (written from the mod's calls alone).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.irisshaders.iris.api.v0.IrisApi;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

/**
 * Draws the level of one frame: with a shader pack in use, a shadow pass of the entities first;
 * then posts AFTER_SKY, draws the visible entities through their
 * renderers, posts AFTER_TRANSLUCENT_BLOCKS, draws particles, posts AFTER_LEVEL. There are no
 * blocks, sky or light engine to draw, so entities get full brightness.
 */
public class LevelRenderer {
    private static final double WORLD_EXTENT = 3.0E7D;

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource shadowBuffers =
            MultiBufferSource.immediate(new ByteBufferBuilder(262_144));

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void renderLevel(DeltaTracker deltaTracker, Camera camera, Matrix4f modelView, Matrix4f projection) {
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        Vec3 cam = camera.getPosition();
        Frustum frustum = new Frustum(modelView, projection);
        frustum.prepare(cam.x, cam.y, cam.z);
        // The stage pose stack and model-view matrix turn camera-relative positions into view space.
        PoseStack poseStack = new PoseStack();
        poseStack.mulPose(modelView);
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();

        IrisApi iris = IrisApi.getInstance();
        if (iris.isShaderPackInUse()) {
            // A shader pack first draws the entities into its shadow map (seen from the same camera
            // here), the camera's own entity included.
            iris.renderShadowPass(() -> {
                renderEntities(level, camera, frustum, poseStack, shadowBuffers, partialTick, true);
                shadowBuffers.endBatch();
            });
        }
        post(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, modelView, projection, deltaTracker, camera, frustum);
        renderEntities(level, camera, frustum, poseStack, buffers, partialTick, false);
        buffers.endBatch();
        post(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, poseStack, modelView, projection, deltaTracker,
                camera, frustum);
        minecraft.particleEngine.render(camera, partialTick);
        post(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, modelView, projection, deltaTracker, camera, frustum);
        buffers.endBatch();
    }

    private void renderEntities(ClientLevel level, Camera camera, Frustum frustum, PoseStack poseStack,
            MultiBufferSource.BufferSource buffers, float partialTick, boolean withCameraEntity) {
        Vec3 cam = camera.getPosition();
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        AABB everywhere = new AABB(-WORLD_EXTENT, -WORLD_EXTENT, -WORLD_EXTENT, WORLD_EXTENT, WORLD_EXTENT, WORLD_EXTENT);
        for (Entity entity : level.getEntities((Entity) null, everywhere, e -> true)) {
            if (!withCameraEntity && entity == camera.getEntity() && !camera.isDetached()) {
                continue;
            }
            if (!entity.shouldRenderAtSqrDistance(entity.distanceToSqr(cam))
                    || !frustum.isVisible(entity.getBoundingBoxForCulling())) {
                continue;
            }
            // Entity types without a registered renderer are not drawn.
            if (dispatcher.getRenderer(entity) == null) {
                continue;
            }
            double x = entity.xOld + partialTick * (entity.getX() - entity.xOld) - cam.x;
            double y = entity.yOld + partialTick * (entity.getY() - entity.yOld) - cam.y;
            double z = entity.zOld + partialTick * (entity.getZ() - entity.zOld) - cam.z;
            float yaw = entity.yRotO + partialTick * (entity.getYRot() - entity.yRotO);
            dispatcher.render(entity, x, y, z, yaw, partialTick, poseStack, buffers, LightTexture.FULL_BRIGHT);
        }
    }

    private static void post(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Matrix4f modelView,
            Matrix4f projection, DeltaTracker deltaTracker, Camera camera, Frustum frustum) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, modelView, projection, deltaTracker,
                camera, frustum));
    }
}
