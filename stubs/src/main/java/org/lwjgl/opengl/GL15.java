// Plain stand-in for LWJGL's GL15 (written from the mod's calls alone).
package org.lwjgl.opengl;

public class GL15 extends GL14 {
    public static final int GL_ARRAY_BUFFER = 0x8892;
    public static final int GL_ARRAY_BUFFER_BINDING = 0x8894;

    GL15() {
    }

    public static void glBindBuffer(int target, int buffer) {
        if (target != GL_ARRAY_BUFFER) {
            throw new IllegalArgumentException("GL_INVALID_ENUM: buffer target 0x" + Integer.toHexString(target));
        }
        arrayBuffer = buffer;
    }
}
