// Plain stand-in for Minecraft's PlayerModel (written from the mod's calls alone).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** The humanoid model plus the skin's outer layers (jacket, sleeves, pants), which follow their base parts. */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    private static final int TEXTURE_SIZE = 64;

    public final ModelPart jacket;
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.jacket = root.getChild("jacket");
        this.leftSleeve = root.getChild("left_sleeve");
        this.rightSleeve = root.getChild("right_sleeve");
        this.leftPants = root.getChild("left_pants");
        this.rightPants = root.getChild("right_pants");
    }

    /**
     * The player's parts in the 64x64 skin layout, in pixels with y pointing down and the feet at
     * y = 24. Slim arms are 3 pixels wide instead of 4.
     */
    public static ModelPart createRoot(boolean slim) {
        int arm = slim ? 3 : 4;
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(0, 0, 0, cube(0, 0, -4, -8, -4, 8, 8, 8, 0.0F)));
        parts.put("hat", part(0, 0, 0, cube(32, 0, -4, -8, -4, 8, 8, 8, 0.5F)));
        parts.put("body", part(0, 0, 0, cube(16, 16, -4, 0, -2, 8, 12, 4, 0.0F)));
        parts.put("jacket", part(0, 0, 0, cube(16, 32, -4, 0, -2, 8, 12, 4, 0.25F)));
        parts.put("right_arm", part(-5, 2, 0, cube(40, 16, 1 - arm, -2, -2, arm, 12, 4, 0.0F)));
        parts.put("right_sleeve", part(-5, 2, 0, cube(40, 32, 1 - arm, -2, -2, arm, 12, 4, 0.25F)));
        parts.put("left_arm", part(5, 2, 0, cube(32, 48, -1, -2, -2, arm, 12, 4, 0.0F)));
        parts.put("left_sleeve", part(5, 2, 0, cube(48, 48, -1, -2, -2, arm, 12, 4, 0.25F)));
        parts.put("right_leg", part(-1.9F, 12, 0, cube(0, 16, -2, 0, -2, 4, 12, 4, 0.0F)));
        parts.put("right_pants", part(-1.9F, 12, 0, cube(0, 32, -2, 0, -2, 4, 12, 4, 0.25F)));
        parts.put("left_leg", part(1.9F, 12, 0, cube(16, 48, -2, 0, -2, 4, 12, 4, 0.0F)));
        parts.put("left_pants", part(1.9F, 12, 0, cube(0, 48, -2, 0, -2, 4, 12, 4, 0.25F)));
        return new ModelPart(List.of(), parts);
    }

    private static ModelPart.Cube cube(int u, int v, float x, float y, float z, int width, int height, int depth,
            float grow) {
        return new ModelPart.Cube(u, v, x, y, z, width, height, depth, grow, TEXTURE_SIZE, TEXTURE_SIZE);
    }

    private static ModelPart part(float x, float y, float z, ModelPart.Cube cube) {
        ModelPart part = new ModelPart(List.of(cube), Map.of());
        part.x = x;
        part.y = y;
        part.z = z;
        return part;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        copyPose(body, jacket);
        copyPose(leftArm, leftSleeve);
        copyPose(rightArm, rightSleeve);
        copyPose(leftLeg, leftPants);
        copyPose(rightLeg, rightPants);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
            int color) {
        super.renderToBuffer(poseStack, consumer, packedLight, packedOverlay, color);
        for (ModelPart part : new ModelPart[] {jacket, leftSleeve, rightSleeve, leftPants, rightPants}) {
            part.render(poseStack, consumer, packedLight, packedOverlay, color);
        }
    }
}
