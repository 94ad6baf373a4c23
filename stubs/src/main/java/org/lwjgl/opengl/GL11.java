// Plain stand-in for LWJGL's GL11 (written from the mod's calls alone). No GL context exists here:
// these functions keep the state a driver would keep, so it can be set and read back.
package org.lwjgl.opengl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps GL state in static fields shared with the GL13 to GL30 subclasses, so values set through
 * any of them read back through glGetInteger and its array forms.
 */
public class GL11 {
    public static final int GL_ZERO = 0;
    public static final int GL_ONE = 1;
    public static final int GL_LESS = 0x0201;
    public static final int GL_LEQUAL = 0x0203;
    public static final int GL_ALWAYS = 0x0207;
    public static final int GL_SRC_ALPHA = 0x0302;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
    public static final int GL_CULL_FACE = 0x0B44;
    public static final int GL_DEPTH_TEST = 0x0B71;
    public static final int GL_DEPTH_WRITEMASK = 0x0B72;
    public static final int GL_DEPTH_FUNC = 0x0B74;
    public static final int GL_VIEWPORT = 0x0BA2;
    public static final int GL_BLEND = 0x0BE2;
    public static final int GL_COLOR_LOGIC_OP = 0x0BF2;
    public static final int GL_SCISSOR_TEST = 0x0C11;
    public static final int GL_COLOR_WRITEMASK = 0x0C23;
    public static final int GL_TEXTURE_2D = 0x0DE1;
    public static final int GL_POLYGON_OFFSET_FILL = 0x8037;
    public static final int GL_TEXTURE_BINDING_2D = 0x8069;

    static final Set<Integer> enabled = new HashSet<>();
    static int depthFunc = GL_LESS;
    static boolean depthMask = true;
    static final boolean[] colorMask = {true, true, true, true};
    static final int[] viewport = new int[4];
    static int activeTexture = GL13.GL_TEXTURE0;
    static final Map<Integer, Integer> textureByUnit = new HashMap<>();
    static int blendSrcRgb = GL_ONE;
    static int blendDstRgb = GL_ZERO;
    static int blendSrcAlpha = GL_ONE;
    static int blendDstAlpha = GL_ZERO;
    static int blendEquationRgb = GL14.GL_FUNC_ADD;
    static int blendEquationAlpha = GL14.GL_FUNC_ADD;
    static int program;
    static int vertexArray;
    static int arrayBuffer;
    static int readFramebuffer;
    static int drawFramebuffer;
    static int lastName;

    GL11() {
    }

    /**
     * Any int is accepted here; real GL records GL_INVALID_ENUM for an unknown capability.
     */
    public static void glEnable(int capability) {
        enabled.add(capability);
    }

    public static void glDisable(int capability) {
        enabled.remove(capability);
    }

    public static boolean glIsEnabled(int capability) {
        return enabled.contains(capability);
    }

    public static void glDepthFunc(int function) {
        depthFunc = function;
    }

    public static void glDepthMask(boolean flag) {
        depthMask = flag;
    }

    public static void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        colorMask[0] = red;
        colorMask[1] = green;
        colorMask[2] = blue;
        colorMask[3] = alpha;
    }

    public static void glViewport(int x, int y, int width, int height) {
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
    }

    /**
     * The target is ignored, so each unit keeps one binding; real GL keeps one per target.
     */
    public static void glBindTexture(int target, int texture) {
        textureByUnit.put(activeTexture, texture);
    }

    /** A fresh texture name. */
    public static int glGenTextures() {
        return ++lastName;
    }

    /**
     * Unknown names throw here, whereas real GL records GL_INVALID_ENUM and throws nothing.
     */
    public static int glGetInteger(int name) {
        return switch (name) {
            case GL_DEPTH_FUNC -> depthFunc;
            case GL_DEPTH_WRITEMASK -> depthMask ? 1 : 0;
            case GL_TEXTURE_BINDING_2D -> textureByUnit.getOrDefault(activeTexture, 0);
            case GL13.GL_ACTIVE_TEXTURE -> activeTexture;
            case GL14.GL_BLEND_SRC_RGB -> blendSrcRgb;
            case GL14.GL_BLEND_DST_RGB -> blendDstRgb;
            case GL14.GL_BLEND_SRC_ALPHA -> blendSrcAlpha;
            case GL14.GL_BLEND_DST_ALPHA -> blendDstAlpha;
            case GL20.GL_BLEND_EQUATION_RGB -> blendEquationRgb;
            case GL20.GL_BLEND_EQUATION_ALPHA -> blendEquationAlpha;
            case GL15.GL_ARRAY_BUFFER_BINDING -> arrayBuffer;
            case GL20.GL_CURRENT_PROGRAM -> program;
            case GL30.GL_VERTEX_ARRAY_BINDING -> vertexArray;
            case GL30.GL_READ_FRAMEBUFFER_BINDING -> readFramebuffer;
            case GL30.GL_DRAW_FRAMEBUFFER_BINDING -> drawFramebuffer;
            default -> throw new IllegalArgumentException("GL_INVALID_ENUM: 0x" + Integer.toHexString(name));
        };
    }

    public static void glGetBooleanv(int name, boolean[] values) {
        if (name != GL_COLOR_WRITEMASK) {
            throw new IllegalArgumentException("GL_INVALID_ENUM: 0x" + Integer.toHexString(name));
        }
        System.arraycopy(colorMask, 0, values, 0, 4);
    }

    public static void glGetIntegerv(int name, int[] values) {
        if (name == GL_VIEWPORT) {
            System.arraycopy(viewport, 0, values, 0, 4);
        } else {
            values[0] = glGetInteger(name);
        }
    }
}
