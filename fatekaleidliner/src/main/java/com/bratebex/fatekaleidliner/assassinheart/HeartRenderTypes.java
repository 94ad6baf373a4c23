/*
 * Two render types for the heart arm share a position and colour format, no face culling and a
 * less-or-equal depth test, and differ only in blending and depth writes. FLESH blends
 * translucently and writes depth so it hides what lies behind it, while GLOW adds its colour and
 * writes no depth, so it brightens without occluding. Both sort quads on upload and use a 1 << 18
 * byte buffer.
 */
package com.bratebex.fatekaleidliner.assassinheart;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/**
 * 心手臂渲染类型：FLESH 为半透明并写入深度；GLOW 为叠加发光，只写颜色。
 */
public final class HeartRenderTypes extends RenderStateShard {
    public static final RenderType FLESH = create("heart_arm_flesh", false);
    public static final RenderType GLOW = create("heart_arm_glow", true);

    /**
     * Private: the class is only a holder, and extending RenderStateShard gives access to the
     * protected shard constants.
     */
    private HeartRenderTypes() {
        super("heart_arm", () -> {}, () -> {});
    }

    private static RenderType create(String name, boolean glow) {
        return RenderType.create(name, DefaultVertexFormat.POSITION_COLOR,
                VertexFormat.Mode.QUADS, 1 << 18, false, true,
                RenderType.CompositeState.builder().setShaderState(POSITION_COLOR_SHADER)
                        .setTransparencyState(glow ? ADDITIVE_TRANSPARENCY : TRANSLUCENT_TRANSPARENCY)
                        .setCullState(NO_CULL).setDepthTestState(LEQUAL_DEPTH_TEST)
                        .setWriteMaskState(glow ? COLOR_WRITE : COLOR_DEPTH_WRITE)
                        .setOutputState(MAIN_TARGET).createCompositeState(false));
    }
}
