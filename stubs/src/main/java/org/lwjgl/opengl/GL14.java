// Plain stand-in for LWJGL's GL14 (written from the mod's calls alone).
package org.lwjgl.opengl;

/**
 * Stores blend settings unchecked; real GL rejects invalid enums with GL_INVALID_ENUM.
 */
public class GL14 extends GL13 {
    public static final int GL_FUNC_ADD = 0x8006;
    public static final int GL_BLEND_DST_RGB = 0x80C8;
    public static final int GL_BLEND_SRC_RGB = 0x80C9;
    public static final int GL_BLEND_DST_ALPHA = 0x80CA;
    public static final int GL_BLEND_SRC_ALPHA = 0x80CB;

    GL14() {
    }

    public static void glBlendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        blendSrcRgb = srcRgb;
        blendDstRgb = dstRgb;
        blendSrcAlpha = srcAlpha;
        blendDstAlpha = dstAlpha;
    }

    public static void glBlendEquation(int mode) {
        blendEquationRgb = mode;
        blendEquationAlpha = mode;
    }
}
