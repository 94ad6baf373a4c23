// Plain stand-in for Minecraft's AbstractTexture (written from the mod's calls alone).
package net.minecraft.client.renderer.texture;

import org.lwjgl.opengl.GL11;

/** A texture known by its GL texture name. */
public abstract class AbstractTexture {
    private int id = -1;

    /** The GL texture name, created on first use. */
    public int getId() {
        if (id == -1) {
            id = GL11.glGenTextures();
        }
        return id;
    }
}
