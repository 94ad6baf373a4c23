/*
 * Defines three quad render types for the cannon beam, each drawn with a mod shader that loads
 * when the client registers shaders. The types are built at class initialisation, but each holds a
 * supplier that reads its static shader field only when the shader state is applied, so the
 * shaders can arrive later. The register handler fills those fields, and ready reports whether all
 * three have arrived.
 */
package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.function.Supplier;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/** Depth-tested blend render types for the cannon beam, backed by custom shaders. */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class CannonRenderTypes extends RenderStateShard {

    /**
     * Never instantiated; extending RenderStateShard gives the static code access to the shard
     * constants it uses, and the no-op setup and clear actions only satisfy the super constructor.
     */
    private CannonRenderTypes() {
        super("cannon_v2", () -> {}, () -> {});
    }

    /**
     * Null until the matching registerShader callback runs; read by the suppliers in CORE, GLOW
     * and FLARE and checked by ready.
     */
    private static ShaderInstance coreShader;
    private static ShaderInstance glowShader;
    private static ShaderInstance flareShader;

    /**
     * With lightning false the type blends translucently and writes colour and depth; with it true
     * it uses the lightning transparency shard and writes colour only, so overlapping quads all
     * add up. The buffer is 1024 * 256 = 262144 bytes, and culling is off so quads show from both
     * sides.
     */
    private static RenderType make(String name, Supplier<ShaderInstance> shader, boolean lightning) {
        return RenderType.create(name, DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS,
                1024 * 256, false, false,
                RenderType.CompositeState.builder()
                        .setShaderState(new ShaderStateShard(shader))
                        .setTransparencyState(lightning ? LIGHTNING_TRANSPARENCY : TRANSLUCENT_TRANSPARENCY)
                        .setDepthTestState(LEQUAL_DEPTH_TEST)
                        .setCullState(NO_CULL)
                        .setWriteMaskState(lightning ? COLOR_WRITE : COLOR_DEPTH_WRITE)
                        .setOutputState(MAIN_TARGET)
                        .createCompositeState(false));
    }

    /**
     * Only CORE writes depth; GLOW and FLARE pass lightning true.
     */
    public static final RenderType CORE = make("cannon_core_v2", () -> coreShader, false);
    public static final RenderType GLOW = make("cannon_glow_v2", () -> glowShader, true);
    public static final RenderType FLARE = make("cannon_flare_v2", () -> flareShader, true);

    /**
     * Each ShaderInstance is built from the event's resource provider, so an unreadable shader
     * resource surfaces as the IOException.
     */
    @SubscribeEvent
    public static void register(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                        ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "cannon_core_v2"),
                        DefaultVertexFormat.POSITION_TEX_COLOR),
                shader -> coreShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                        ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "cannon_glow_v2"),
                        DefaultVertexFormat.POSITION_TEX_COLOR),
                shader -> glowShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                        ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "cannon_flare_v2"),
                        DefaultVertexFormat.POSITION_TEX_COLOR),
                shader -> flareShader = shader);
    }

    /**
     * True only after all three callbacks have stored their shader; before that the suppliers hand
     * out null.
     */
    static boolean ready() {
        return coreShader != null && glowShader != null && flareShader != null;
    }
}
