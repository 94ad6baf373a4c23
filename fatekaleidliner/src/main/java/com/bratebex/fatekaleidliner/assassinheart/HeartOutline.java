/*
 * Draws the selected entity's model as a flat white silhouette into the post chain's mask target,
 * then runs that chain over the frame to draw the outline. render calls ensure to build or resize
 * the chain when first needed, renders the entity through MaskConsumer wrappers into MASK, flushes
 * the batch, and only then processes the chain. chain and failed are shared static state, and a
 * resource reload clears both so the chain is rebuilt on its next use.
 */
package com.bratebex.fatekaleidliner.assassinheart;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.bratebex.fatekaleidliner.FateKaleidLiner;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/** 选中目标的轮廓：将其模型以白色绘入遮罩，再经后处理链描边。 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class HeartOutline extends RenderStateShard {
    /**
     * Private buffer of 1 << 18 bytes, so mask vertices are batched apart from the world's shared
     * buffers and can be flushed on their own by BUFFERS.endBatch.
     */
    private static final ByteBufferBuilder MEMORY = new ByteBufferBuilder(1 << 18);
    private static final MultiBufferSource.BufferSource BUFFERS = MultiBufferSource.immediate(MEMORY);
    /**
     * Position and colour only, with no depth test and colour-only writes, so every visible face
     * lands in the mask even when hidden behind terrain. The output state binds the chain's "mask"
     * target while drawing and rebinds the main target afterwards, so MASK is only usable once
     * chain is non-null.
     */
    private static final RenderType MASK = RenderType.create("heart_silhouette", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 1 << 18, false, false, RenderType.CompositeState.builder()
            .setShaderState(POSITION_COLOR_SHADER).setTransparencyState(NO_TRANSPARENCY).setCullState(NO_CULL)
            .setDepthTestState(NO_DEPTH_TEST).setWriteMaskState(COLOR_WRITE)
            .setOutputState(new OutputStateShard("heart_mask",
                    () -> HeartOutline.chain.getTempTarget("mask").bindWrite(false),
                    () -> Minecraft.getInstance().getMainRenderTarget().bindWrite(false)))
            .createCompositeState(false));
    /**
     * Built lazily by ensure and dropped on reload or on a failed build; failed stops ensure from
     * retrying every frame until the next resource reload.
     */
    private static PostChain chain;
    private static boolean failed;

    /**
     * Private: the class is only a holder, and extending RenderStateShard gives it access to the
     * protected shard constants used by MASK.
     */
    private HeartOutline() {
        super("heart_outline", () -> {}, () -> {});
    }

    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent e) {
        // Closing the old chain before dropping it frees its targets; clearing failed gives a
        // broken shader another chance after resources change.
        e.registerReloadListener((ResourceManagerReloadListener) resources -> {
            if (chain != null) chain.close();
            chain = null;
            failed = false;
        });
    }

    /**
     * Returns true when chain exists and its mask matches the main target's size, building the
     * chain first if needed. If the window goes from 1920x1080 to 1280x720, the mask is still
     * 1920x1080, so the chain is resized before drawing.
     */
    private static boolean ensure(Minecraft mc) {
        if (failed) return false;
        try {
            if (chain == null) {
                chain = new PostChain(mc.getTextureManager(), mc.getResourceManager(), mc.getMainRenderTarget(),
                        ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "shaders/post/heart_outline.json"));
                chain.resize(mc.getMainRenderTarget().width, mc.getMainRenderTarget().height);
            }
            var mask = chain.getTempTarget("mask");
            var main = mc.getMainRenderTarget();
            if (mask.width != main.width || mask.height != main.height) {
                chain.resize(main.width, main.height);
            }
            return true;
        } catch (Exception ex) {
            FateKaleidLiner.LOGGER.error("夺心目标轮廓初始化失败", ex);
            if (chain != null) chain.close();
            chain = null;
            failed = true;
            return false;
        }
    }

    /**
     * Does nothing when no target is selected or the chain is unavailable.
     */
    public static void render(RenderLevelStageEvent e) {
        Minecraft mc = Minecraft.getInstance();
        LivingEntity selected = HeartClient.selected();
        if (selected == null || !ensure(mc)) return;
        float partial = e.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camera = e.getCamera().getPosition();
        // Positions are camera-relative because the pose starts from the view matrix alone; an
        // entity at x 105 with the camera at x 100 is drawn at x 5.
        Vec3 position = selected.getPosition(partial).subtract(camera);
        PoseStack pose = new PoseStack();
        pose.mulPose(e.getModelViewMatrix());
        pose.translate(position.x, position.y, position.z);
        EntityRenderer<? super LivingEntity> renderer = mc.getEntityRenderDispatcher().getRenderer(selected);
        // Applies the renderer's own offset, such as a crouch shift, so the silhouette lines up
        // with the normally drawn model.
        Vec3 offset = renderer.getRenderOffset(selected, partial);
        pose.translate(offset.x, offset.y, offset.z);
        RenderTarget mask = chain.getTempTarget("mask");
        // Cleared to transparent black each frame so only this frame's silhouette is outlined.
        mask.setClearColor(0, 0, 0, 0);
        mask.clear(Minecraft.ON_OSX);
        try {
            VertexConsumer white = new MaskConsumer(BUFFERS.getBuffer(MASK), false);
            VertexConsumer skip = new MaskConsumer(null, true);
            // Only render types that have an outline variant are drawn white; the others go to the
            // skipping consumer and leave no trace in the mask.
            MultiBufferSource source = type -> type.outline().isPresent() ? white : skip;
            renderer.render(selected, selected.getYRot(), partial, pose, source, LightTexture.FULL_BRIGHT);
            // The batch must be flushed into the mask before the chain reads it, or the outline
            // would use the previous frame's contents.
            BUFFERS.endBatch();
            // Passes 1 or 0 to the shader depending on whether HeartClient reports ready.
            chain.setUniform("Ready", HeartClient.ready() ? 1.0F : 0.0F);
            chain.process(partial);
        } finally {
            mc.getMainRenderTarget().bindWrite(false);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
        }
    }

    /**
     * Wraps a consumer and keeps only vertex positions, forcing opaque white; with skip set it
     * drops everything, so target may be null.
     */
    private record MaskConsumer(VertexConsumer target, boolean skip) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // Colour is set here because the setColor override below ignores the renderer's own
            // colours.
            if (!skip) target.addVertex(x, y, z).setColor(255, 255, 255, 255);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            // Texture, lightmap, overlay and normal data are discarded because MASK's format holds
            // only position and colour.
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
