// Plain stand-in for Minecraft's Font (written from the mod's calls alone).
package net.minecraft.client.gui;

/**
 * The GUI font. The stand-in has no glyph atlas, so every character is a 5-pixel glyph plus one
 * pixel of spacing, and a line is 9 pixels high.
 */
public class Font {
    private static final int GLYPH_ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * GLYPH_ADVANCE;
    }
}
