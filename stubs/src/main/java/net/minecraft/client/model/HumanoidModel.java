// Plain stand-in for Minecraft's HumanoidModel (written from the mod's calls alone).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

/** A head, a body, two arms and two legs, posed from walking, head turn and each arm's pose. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    private static final float DEGREES_TO_RADIANS = (float) (Math.PI / 180.0);

    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;

    public HumanoidModel(ModelPart root) {
        super(RenderType::entityCutoutNoCull);
        this.head = root.getChild("head");
        this.hat = root.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
        head.yRot = netHeadYaw * DEGREES_TO_RADIANS;
        head.xRot = headPitch * DEGREES_TO_RADIANS;
        // Arms and legs swing opposite each other, by up to limbSwingAmount radians.
        float swing = (float) Math.cos(limbSwing * 0.6F) * limbSwingAmount;
        rightArm.xRot = swing;
        leftArm.xRot = -swing;
        rightLeg.xRot = -swing;
        leftLeg.xRot = swing;
        rightArm.yRot = leftArm.yRot = 0.0F;
        rightArm.zRot = leftArm.zRot = 0.0F;
        poseArm(rightArm, rightArmPose, -1.0F);
        poseArm(leftArm, leftArmPose, 1.0F);
        copyPose(head, hat);
    }

    /** side is -1 for the right arm and +1 for the left. */
    private void poseArm(ModelPart arm, ArmPose pose, float side) {
        switch (pose) {
            case EMPTY -> {
            }
            // Holding something: the arm swings half as far and stays raised a little.
            case ITEM -> arm.xRot = arm.xRot * 0.5F - 0.3F;
            // Aiming: the arm points where the head looks, turned slightly inwards.
            case BOW_AND_ARROW -> {
                arm.xRot = -(float) (Math.PI / 2.0) + head.xRot;
                arm.yRot = head.yRot - side * 0.3F;
            }
        }
    }

    static void copyPose(ModelPart from, ModelPart to) {
        to.x = from.x;
        to.y = from.y;
        to.z = from.z;
        to.xRot = from.xRot;
        to.yRot = from.yRot;
        to.zRot = from.zRot;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
            int color) {
        for (ModelPart part : new ModelPart[] {head, hat, body, rightArm, leftArm, rightLeg, leftLeg}) {
            part.render(poseStack, consumer, packedLight, packedOverlay, color);
        }
    }

    public enum ArmPose {
        EMPTY,
        ITEM,
        BOW_AND_ARROW
    }
}
