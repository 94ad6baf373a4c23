// Plain stand-in for Minecraft's RenderTarget (written from the mod's calls alone).
package com.mojang.blaze3d.pipeline;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** An offscreen framebuffer: a GL framebuffer name and a size. No pixels are kept. */
public class RenderTarget {
    public int width;
    public int height;
    public final int frameBufferId;
    private final float[] clearColor = {1.0F, 1.0F, 1.0F, 0.0F};

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.frameBufferId = GL30.glGenFramebuffers();
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void bindWrite(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
        if (setViewport) {
            GL11.glViewport(0, 0, width, height);
        }
    }

    public void setClearColor(float red, float green, float blue, float alpha) {
        clearColor[0] = red;
        clearColor[1] = green;
        clearColor[2] = blue;
        clearColor[3] = alpha;
    }

    /** Binds the target for writing; the clear itself has no pixels to touch here. */
    public void clear(boolean onOsx) {
        bindWrite(true);
    }
}
