// Plain stand-in for LWJGL's GL20 (written from the mod's calls alone).
package org.lwjgl.opengl;

public class GL20 extends GL15 {
    public static final int GL_BLEND_EQUATION_RGB = 0x8009;
    public static final int GL_BLEND_EQUATION_ALPHA = 0x883D;
    public static final int GL_CURRENT_PROGRAM = 0x8B8D;

    GL20() {
    }

    public static void glBlendEquationSeparate(int modeRgb, int modeAlpha) {
        blendEquationRgb = modeRgb;
        blendEquationAlpha = modeAlpha;
    }

    /** A fresh program name. */
    public static int glCreateProgram() {
        return ++lastName;
    }

    public static void glUseProgram(int name) {
        program = name;
    }
}
