// Plain stand-in for Minecraft's Style (written from the mod's calls alone).
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

/** How a component is drawn: here only its colour. Immutable. */
public final class Style {
    public static final Style EMPTY = new Style(null);

    @Nullable private final ChatFormatting color;

    private Style(@Nullable ChatFormatting color) {
        this.color = color;
    }

    @Nullable public ChatFormatting getColor() { return color; }

    public Style applyFormat(ChatFormatting format) {
        return format.isColor() ? new Style(format) : this;
    }

    @Override public boolean equals(Object o) { return o instanceof Style s && s.color == color; }

    @Override public int hashCode() { return Objects.hashCode(color); }
}
