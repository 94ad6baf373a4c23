/*
 * Poses a shielding player's main hand as a fully drawn bow in two ways: an arm pose for the
 * player model and a pose stack transform for the first-person hand. Both go through isShielding,
 * which accepts only a LocalPlayer with an active shield in ClientShieldState.
 */
package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ClientShieldPose
{
    private static final HumanoidModel.ArmPose SHIELD_ARM_POSE =
        HumanoidModel.ArmPose.BOW_AND_ARROW;

    private static final float BOW_DRAW_X = 0.0F - 0.2785682F;
    private static final float BOW_DRAW_Y = 0.18344387F;
    private static final float BOW_DRAW_Z = 0.15731531F;
    private static final float BOW_DRAW_X_ROT = -13.935F;
    private static final float BOW_DRAW_Y_ROT = 35.3F;
    private static final float BOW_DRAW_Z_ROT = -9.785F;
    private static final float BOW_DRAW_CHARGE = 1.0F;

    private ClientShieldPose()
    {
    }

    public static boolean isShielding(Player player)
    {
        return player instanceof LocalPlayer && ClientShieldState.isShielding(player);
    }

    /**
     * Returns the bow pose for the main hand of a shielding player who is not using an item. In
     * every other case, including the off hand, it returns null.
     */
    public static HumanoidModel.ArmPose armPose(LivingEntity entity,
                                                InteractionHand hand,
                                                ItemStack stack)
    {
        if (hand == InteractionHand.MAIN_HAND && entity instanceof Player player)
        {
            if (player.isUsingItem())
            {
                return null;
            }

            return isShielding(player) ? SHIELD_ARM_POSE : null;
        }

        return null;
    }

    /**
     * Returns true only after applying the transform, which happens only for the client's own
     * player while shielding and not using an item. Every false return leaves the pose stack
     * untouched.
     */
    public static boolean applyItemArmTransform(PoseStack poseStack,
                                                LocalPlayer player,
                                                HumanoidArm arm,
                                                ItemStack stack,
                                                float equipProgress)
    {
        if (player == null || player.isUsingItem() || Minecraft.getInstance().player != player)
        {
            return false;
        }

        if (!isShielding(player))
        {
            return false;
        }

        // side mirrors the x offsets and the y and z rotations for the left arm.
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;

        // Sets the base hand position, lowered further by equipProgress; e.g. 0 gives y = -0.52
        // and 1 gives y = -1.12.
        poseStack.translate(side * 0.56F, -0.52F + equipProgress * -0.6F, -0.72F);

        // Fully drawn bow pose for the first-person hand
        poseStack.translate(
            side * BOW_DRAW_X * BOW_DRAW_CHARGE,
            BOW_DRAW_Y * BOW_DRAW_CHARGE,
            BOW_DRAW_Z * BOW_DRAW_CHARGE);
        poseStack.mulPose(Axis.XP.rotationDegrees(BOW_DRAW_X_ROT * BOW_DRAW_CHARGE));
        poseStack.mulPose(Axis.YP.rotationDegrees(side * BOW_DRAW_Y_ROT * BOW_DRAW_CHARGE));
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * BOW_DRAW_Z_ROT * BOW_DRAW_CHARGE));

        // BOW_DRAW_CHARGE is 1.0, so every factor above uses its full constant. This stretches z
        // by 1.2 before the final 45-degree turn about y, mirrored by side. The calls apply in
        // order, each in the frame left by the previous one, so reordering changes the pose.
        poseStack.scale(1.0F, 1.0F, 1.0F + 0.2F * BOW_DRAW_CHARGE);
        poseStack.mulPose(Axis.YN.rotationDegrees(side * 45.0F));
        return true;
    }
}
