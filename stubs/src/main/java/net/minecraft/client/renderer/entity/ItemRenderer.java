// Plain stand-in for Minecraft's ItemRenderer (written from the mod's calls alone).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws an item stack's baked inventory model, placed by the model's transform for the context. */
public class ItemRenderer {
    private final ModelManager models;

    public ItemRenderer(ModelManager models) {
        this.models = models;
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
            PoseStack poseStack, MultiBufferSource bufferSource, Level level, int seed) {
        if (stack.isEmpty()) {
            return;
        }
        // The model is found by item id alone; the level goes unused and no override picks another
        // model, as the game's does.
        BakedModel model = models.getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem())));
        RandomSource random = RandomSource.create(seed);
        List<BakedQuad> quads = new ArrayList<>(model.getQuads(null, null, random));
        for (Direction direction : Direction.values()) {
            quads.addAll(model.getQuads(null, direction, random));
        }
        poseStack.pushPose();
        model.getTransforms().getTransform(context).apply(false, poseStack);
        // Item models span 0..1 blocks; centre them on the pose.
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        PoseStack.Pose pose = poseStack.last();
        // Every quad is drawn white with one cutout render type, without the item tint or glint
        // that the game applies.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS));
        for (BakedQuad quad : quads) {
            float[] positions = quad.positions();
            float[] uvs = quad.uvs();
            Direction face = quad.getDirection();
            for (int corner = 0; corner < 4; corner++) {
                consumer.addVertex(pose, positions[corner * 3], positions[corner * 3 + 1], positions[corner * 3 + 2])
                        .setColor(0xFFFFFFFF)
                        .setUv(uvs[corner * 2], uvs[corner * 2 + 1])
                        .setOverlay(packedOverlay)
                        .setLight(packedLight)
                        .setNormal(pose, face.getStepX(), face.getStepY(), face.getStepZ());
            }
        }
        poseStack.popPose();
    }
}
