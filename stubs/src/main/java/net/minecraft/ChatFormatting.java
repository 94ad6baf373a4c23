// Plain stand-in for Minecraft's ChatFormatting (written from the mod's calls alone).
package net.minecraft;

/** Text colours the mod styles its messages with; each has its legacy code and RGB value. */
public enum ChatFormatting {
    DARK_RED('4', 0xAA0000),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    RED('c', 0xFF5555);

    private final char code;
    private final int color;

    ChatFormatting(char code, int color) {
        this.code = code;
        this.color = color;
    }

    public Integer getColor() { return color; }

    public boolean isColor() { return true; }

    @Override public String toString() { return "\u00a7" + code; }
}
