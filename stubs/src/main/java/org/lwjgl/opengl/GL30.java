// Plain stand-in for LWJGL's GL30 (written from the mod's calls alone).
package org.lwjgl.opengl;

/**
 * Stores bindings only; glBindFramebuffer silently ignores unknown targets, where real GL records
 * GL_INVALID_ENUM.
 */
public class GL30 extends GL20 {
    public static final int GL_VERTEX_ARRAY_BINDING = 0x85B5;
    public static final int GL_DRAW_FRAMEBUFFER_BINDING = 0x8CA6;
    public static final int GL_READ_FRAMEBUFFER = 0x8CA8;
    public static final int GL_DRAW_FRAMEBUFFER = 0x8CA9;
    public static final int GL_READ_FRAMEBUFFER_BINDING = 0x8CAA;
    public static final int GL_FRAMEBUFFER = 0x8D40;

    GL30() {
    }

    public static void glBindVertexArray(int name) {
        vertexArray = name;
    }

    public static void glBindFramebuffer(int target, int framebuffer) {
        if (target == GL_FRAMEBUFFER || target == GL_READ_FRAMEBUFFER) {
            readFramebuffer = framebuffer;
        }
        if (target == GL_FRAMEBUFFER || target == GL_DRAW_FRAMEBUFFER) {
            drawFramebuffer = framebuffer;
        }
    }

    /** A fresh framebuffer name. */
    public static int glGenFramebuffers() {
        return ++lastName;
    }
}
