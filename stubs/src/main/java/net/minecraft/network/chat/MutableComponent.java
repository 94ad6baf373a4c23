// Plain stand-in for Minecraft's MutableComponent (written from the mod's calls alone).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import org.jetbrains.annotations.Nullable;

/** A component whose style and siblings can be changed in place. */
public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    @Nullable final String text;
    @Nullable final String key;
    final Object[] args;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    /**
     * Formats that are not colours leave the style unchanged in this stub, since Style holds only
     * a colour; the game also applies bold, italic and the other formats.
     */
    public MutableComponent withStyle(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        style = s;
        return this;
    }

    @Override public Style getStyle() { return style; }

    @Override public List<Component> getSiblings() { return siblings; }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(ownText());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    /** This component's own text, without siblings. */
    private String ownText() {
        if (text != null) return text;
        String format = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(format);
        int next = 0, last = 0;
        while (m.find()) {
            out.append(format, last, m.start());
            if ("%".equals(m.group(2))) {
                out.append('%');
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // A placeholder without its argument leaves the text untranslated, as written.
                if (index < 0 || index >= args.length) return format;
                Object arg = args[index];
                out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            }
            last = m.end();
        }
        out.append(format.substring(last));
        return out.toString();
    }

    @Override public MutableComponent copy() {
        Object[] argsCopy = new Object[args.length];
        for (int i = 0; i < args.length; i++) argsCopy[i] = args[i] instanceof Component c ? c.copy() : args[i];
        MutableComponent c = new MutableComponent(text, key, argsCopy);
        c.style = style;
        for (Component sibling : siblings) c.siblings.add(sibling.copy());
        return c;
    }

    @Override public boolean equals(Object o) {
        return this == o || (o instanceof MutableComponent m && Objects.equals(text, m.text) && Objects.equals(key, m.key)
                && Arrays.equals(args, m.args) && style.equals(m.style) && siblings.equals(m.siblings));
    }

    @Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), style, siblings); }

    @Override public String toString() {
        return (text != null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}")
                + (style.getColor() != null ? "[" + style.getColor().name() + "]" : "")
                + (siblings.isEmpty() ? "" : siblings.toString());
    }
}
