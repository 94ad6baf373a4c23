// Plain stand-in for Minecraft's GuiGraphics (written from the mod's calls alone).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * Draws the 2D GUI of one frame. There is no GPU here, so each call is recorded as a
 * {@link Drawn} entry (with its position moved by the current pose) that can be read back.
 */
public class GuiGraphics {
    /** One recorded draw call: kind is "fill", "blit", "text" or "item". */
    public record Drawn(String kind, int x, int y, int width, int height, int color,
                        ResourceLocation texture, String text) {
    }

    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Everything drawn so far, in order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    /** How many calls of the given kind were drawn. */
    public int count(String kind) {
        int n = 0;
        for (Drawn d : drawn) {
            if (d.kind().equals(kind)) {
                n++;
            }
        }
        return n;
    }

    private void record(String kind, int x, int y, int width, int height, int color,
                        ResourceLocation texture, String text) {
        Vector3f at = pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        drawn.add(new Drawn(kind, Math.round(at.x), Math.round(at.y), width, height, color, texture, text));
    }

    /** Fills the rectangle between the two corners (in either order); an empty one draws nothing. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        int minX = Math.min(x1, x2);
        int minY = Math.min(y1, y2);
        int w = Math.abs(x2 - x1);
        int h = Math.abs(y2 - y1);
        if (w == 0 || h == 0) {
            return;
        }
        record("fill", minX, minY, w, h, color, null, null);
    }

    /** Draws a width × height region of the texture starting at (u, v). */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Binding the texture loads it on first use (a missing image is logged).
        Minecraft.getInstance().getTextureManager().getTexture(texture);
        record("blit", x, y, width, height, 0xFFFFFFFF, texture, null);
    }

    /** Draws text and returns the x just past it. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        record("text", x, y, font.width(text), font.lineHeight, color, null, text);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /** Draws the stack's 16×16 item icon; an empty stack draws nothing. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        record("item", x, y, 16, 16, 0xFFFFFFFF, null, stack.getItem().toString());
    }
}
