// Plain stand-in for Minecraft's Component (written from the mod's calls alone).
package net.minecraft.network.chat;

import java.util.List;

/** A piece of chat text: literal or translated, with a style and appended siblings. */
public interface Component {
    /** The plain text: own contents (translated, arguments filled in) followed by the siblings'. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    /** A deep, independent copy that can be changed. */
    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args.clone());
    }

    static MutableComponent empty() {
        return literal("");
    }
}
