// Plain stand-in for Minecraft's Window (written from the mod's calls alone).
package com.mojang.blaze3d.platform;

/** The game window's framebuffer size; no real window is opened. */
public final class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
