/*
 * Registers the summon shader on the client mod bus and defines INK, a quad render type that draws
 * position/texture/colour vertices translucently, depth-tested but without depth writes or
 * backface culling. shader stays null until the RegisterShadersEvent callback assigns it, so
 * callers check ready() before drawing; prepare then loads the frame's time, progress and opacity
 * into uniforms. Extending RenderStateShard gives INK access to its protected state constants.
 */
package com.bratebex.fatekaleidliner.classcard;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/**
 * Dedicated translucent render type and shader for the world-space summon effect.
 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT,
        bus = EventBusSubscriber.Bus.MOD)
public final class DreamSummonRenderTypes extends RenderStateShard {
    private static ShaderInstance shader;

    /**
     * The arguments are a buffer size of 131072, no crumbling overlay, and sorting on upload,
     * which orders translucent quads. COLOR_WRITE skips depth writes so overlapping effect quads
     * do not hide each other.
     */
    public static final RenderType INK = RenderType.create(
            "assassin_dream_ink", DefaultVertexFormat.POSITION_TEX_COLOR,
            VertexFormat.Mode.QUADS, 131072, false, true,
            RenderType.CompositeState.builder()
                    // the supplier reads the current shader, so a re-registered shader is picked up
                    .setShaderState(new ShaderStateShard(() -> shader))
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(LEQUAL_DEPTH_TEST)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .setOutputState(MAIN_TARGET)
                    .createCompositeState(false));

    private DreamSummonRenderTypes() {
        // Empty setup and clear actions; the private constructor is never called here.
        super("assassin_dream", () -> {
        }, () -> {
        });
    }

    @SubscribeEvent
    public static void register(final RegisterShadersEvent event) throws IOException {
        // Building the ShaderInstance reads shader resources and may throw IOException, which
        // propagates out of the event handler.
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "assassin_dream"),
                DefaultVertexFormat.POSITION_TEX_COLOR), s -> shader = s);
    }

    static boolean ready() {
        return shader != null;
    }

    static void prepare(final DreamSummonAnimation.Frame frame) {
        // shader is dereferenced without a check, so ready() must be true first; safeGetUniform
        // tolerates a uniform the shader does not declare.
        shader.safeGetUniform("DreamTime").set((float) frame.seconds());
        shader.safeGetUniform("DreamProgress").set((float) frame.progress());
        shader.safeGetUniform("DreamOpacity").set((float) frame.opacity());
    }
}
