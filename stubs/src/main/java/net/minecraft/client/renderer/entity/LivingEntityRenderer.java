// Plain stand-in for Minecraft's LivingEntityRenderer (written from the mod's calls alone).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Draws a living entity's model and then its layers, between RenderLivingEvent.Pre (cancellable)
 * and Post on the game bus.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        // The stand-in draws no shadows, so the shadow radius is not kept.
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this)).isCanceled()) {
            return;
        }
        poseStack.pushPose();
        float bodyYaw = entity.yRotO + partialTick * wrapDegrees(entity.getYRot() - entity.yRotO);
        float headPitch = entity.xRotO + partialTick * (entity.getXRot() - entity.xRotO);
        float ageInTicks = entity.tickCount + partialTick;
        // Walking animation from this tick's horizontal movement: full swing at 0.25 blocks per tick.
        double dx = entity.getX() - entity.xOld;
        double dz = entity.getZ() - entity.zOld;
        float limbSwingAmount = (float) Math.min(1.0, Math.sqrt(dx * dx + dz * dz) * 4.0);
        float limbSwing = ageInTicks;
        // The body faces its yaw; the head turns with it, so only its pitch is separate.
        float netHeadYaw = 0.0F;
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
        // Model space has y pointing down with the feet at 24 pixels (1.5 blocks): flip and lift.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0F, -1.5F, 0.0F);
        model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        if (!entity.isInvisible()) {
            VertexConsumer consumer = bufferSource.getBuffer(model.renderType(getTextureLocation(entity)));
            model.renderToBuffer(poseStack, consumer, packedLight, getOverlayCoords(entity, 0.0F), 0xFFFFFFFF);
        }
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers) {
                layer.render(poseStack, bufferSource, packedLight, entity, limbSwing, limbSwingAmount, partialTick,
                        ageInTicks, netHeadYaw, headPitch);
            }
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this));
    }

    /** White flash strength in u (0..15); v picks the red hurt tint while hurt or dying. */
    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        int u = Math.round(Math.max(0.0F, Math.min(1.0F, whiteOverlayProgress)) * 15.0F);
        boolean hurt = entity.hurtTime > 0 || entity.deathTime > 0;
        return OverlayTexture.pack(u, hurt ? 3 : 10);
    }

    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }
}
