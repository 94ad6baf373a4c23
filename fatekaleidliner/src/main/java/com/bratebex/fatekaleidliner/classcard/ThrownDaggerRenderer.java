package com.bratebex.fatekaleidliner.classcard;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.bratebex.fatekaleidliner.item.ModItems;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side visual for {@link ThrownDaggerEntity}: draws the dagger item model.
 */
public class ThrownDaggerRenderer extends EntityRenderer<ThrownDaggerEntity> {
	/** Never actually shown: the item itself is what's drawn, this just satisfies the abstract method. */
	private static final ResourceLocation FALLBACK = ResourceLocation.withDefaultNamespace("textures/misc/white.png");

	private final ItemRenderer itemRenderer;

	public ThrownDaggerRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.itemRenderer = context.getItemRenderer();
	}

	@Override
	public void render(ThrownDaggerEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
			MultiBufferSource buffer, int packedLight) {
		poseStack.pushPose();

		// Pull the model back along the movement direction, in world space before the
		// rotations below. A dagger stuck in the ground without motion uses its yaw instead.
		Vec3 direction = entity.getDeltaMovement();
		// 1.0E-6 on the squared length is a speed of 0.001 blocks per tick. The fallback direction
		// is derived from yaw only, with no vertical part.
		if (entity.isStuckInGround() && direction.lengthSqr() < 1.0E-6) {
			direction = new Vec3(
				-Math.sin(Math.toRadians(entity.getYRot())),
				0.0,
				Math.cos(Math.toRadians(entity.getYRot()))
			);
		}
		if (direction.lengthSqr() > 1.0E-6) {
			Vec3 norm = direction.normalize();
			// Shifts the model 0.3 blocks backwards along the direction.
			double depth = -0.3;
			poseStack.translate(norm.x * depth, norm.y * depth, norm.z * depth);
		}

		// Yaw/pitch: rotate to match the entity's own facing direction in the world.
		float yaw = Mth.lerp(partialTicks, entity.yRotO, entity.getYRot());
		float pitch = Mth.lerp(partialTicks, entity.xRotO, entity.getXRot());
		// The -90 and +90 offsets turn the item model's own axis onto the flight direction.
		poseStack.mulPose(Axis.YP.rotationDegrees(yaw - 90.0F));
		poseStack.mulPose(Axis.ZP.rotationDegrees(pitch + 90.0F));
		// Flip the item model 180 degrees around X after the yaw/pitch rotations.
		poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
		poseStack.scale(1.0F, 1.0F, 1.0F);

		// A new default dagger is drawn each frame, so the thrown stack's components do not affect
		// the look.
		ItemStack dagger = new ItemStack(ModItems.ASSASSIN_DAGGER.get());
		this.itemRenderer.renderStatic(dagger, ItemDisplayContext.NONE, packedLight, OverlayTexture.NO_OVERLAY, poseStack, buffer, entity.level(), entity.getId());

		// Popped before super.render so the name tag is not drawn with the dagger's rotations.
		poseStack.popPose();
		super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(ThrownDaggerEntity entity) {
		// Required by EntityRenderer, but the item model is what is drawn.
		return FALLBACK;
	}
}
