/*
 * Draws the baked outfit mesh over a player each frame, attaching each bone's vertices to the
 * matching vanilla player-model part so the outfit follows the animated pose. It draws nothing
 * unless OutfitFormClient reports the form active for that player, the player is visible and not a
 * spectator, and OutfitClient holds a loaded mesh. Arm bones get an extra offset that depends on
 * whether this layer was built for the slim or the wide skin renderer.
 */
package com.bratebex.fatekaleidliner.assassinoutfit;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;

public final class AssassinOutfitLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fatekaleidliner", "textures/entity/assassin_outfit.png");
    /**
     * True for the layer added to the slim skin renderer; it only selects which arm adjustment is
     * applied.
     */
    private final boolean slim;

    public AssassinOutfitLayer(PlayerRenderer renderer, boolean slim) {
        super(renderer);
        this.slim = slim;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!OutfitFormClient.active(player) || player.isInvisible() || player.isSpectator()) {
            return;
        }
        OutfitGeometry.Mesh mesh = OutfitClient.mesh();
        // The mesh is null before the first resource reload and after a failed load, so the layer
        // simply draws nothing.
        if (mesh == null) {
            return;
        }
        // The no-cull cutout type keeps back faces, so faces seen from inside the outfit still
        // draw.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        // Overlay coordinates come from the player itself, so the outfit shares the body's damage
        // and death tint.
        int overlay = LivingEntityRenderer.getOverlayCoords(player, 0f);
        for (OutfitGeometry.Bone bone : mesh.bones()) {
            ModelPart part = part(bone.name());
            // A hidden model part skips its whole bone, so no outfit piece floats where the limb
            // is not drawn.
            if (!part.visible) {
                continue;
            }
            // Push and pop sit in try/finally so an exception while drawing one bone cannot leave
            // the shared pose stack unbalanced for later layers.
            poseStack.pushPose();
            try {
                // Applies the part's pivot and rotation; OutfitGeometry stores vertices relative
                // to the group origin in block units, so they follow the limb.
                part.translateAndRotate(poseStack);
                // Only the left_arm and right_arm bones match this suffix.
                if (bone.name().endsWith("_arm")) {
                    if (this.slim) {
                        // 纤细模型：手臂服饰仅下移半像素。
                        poseStack.translate(0.0, -0.03125, 0d);
                    } else {
                        // 宽模型：以 center 为基准横向放大 1.28 倍，并把 center 移到 target。
                        float center = bone.name().equals("left_arm") ? 0.03125f : -0.03125f;
                        float target = bone.name().equals("left_arm") ? 0.0625f : -0.0625f;
                        // Pose operations apply to a vertex in reverse order: subtract center,
                        // scale by 1.28, add target. A left-arm vertex at x = 0.15625 becomes
                        // 0.0625 + 1.28 × 0.125 = 0.2225.
                        poseStack.translate(target, 0f, 0f);
                        poseStack.scale(1.28f, 1f, 1f);
                        poseStack.translate(-center, 0f, 0f);
                    }
                }
                // The pose is read after every adjustment, so positions and normals both use the
                // final matrix.
                PoseStack.Pose pose = poseStack.last();
                for (OutfitGeometry.Vertex vertex : bone.vertices()) {
                    // Vertices go out in stored order, four per face, matching the quad layout of
                    // entity render types; white vertex colour leaves the texture colours as they
                    // are.
                    consumer.addVertex(pose, vertex.x(), vertex.y(), vertex.z())
                            .setColor(0xFFFFFFFF)
                            .setUv(vertex.u(), vertex.v())
                            .setOverlay(overlay)
                            .setLight(packedLight)
                            .setNormal(pose, vertex.nx(), vertex.ny(), vertex.nz());
                }
            } finally {
                poseStack.popPose();
            }
        }
    }

    /**
     * Maps a bone name to the parent model's part. OutfitGeometry.load accepts only these six
     * names, so the throwing branch cannot fire for a loaded mesh.
     */
    private ModelPart part(String name) {
        PlayerModel<AbstractClientPlayer> model = getParentModel();
        return switch (name) {
            case "head" -> model.head;
            case "body" -> model.body;
            case "left_arm" -> model.leftArm;
            case "right_arm" -> model.rightArm;
            case "left_leg" -> model.leftLeg;
            case "right_leg" -> model.rightLeg;
            default -> throw new IllegalArgumentException(name);
        };
    }

}
