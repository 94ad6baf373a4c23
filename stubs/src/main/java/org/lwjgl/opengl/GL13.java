// Plain stand-in for LWJGL's GL13 (written from the mod's calls alone).
package org.lwjgl.opengl;

public class GL13 extends GL11 {
    public static final int GL_TEXTURE0 = 0x84C0;
    public static final int GL_ACTIVE_TEXTURE = 0x84E0;

    GL13() {
    }

    public static void glActiveTexture(int texture) {
        activeTexture = texture;
    }
}
