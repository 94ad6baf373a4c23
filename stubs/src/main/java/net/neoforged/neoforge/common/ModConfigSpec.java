// Plain stand-in for NeoForge's ModConfigSpec (written from the mod's calls alone).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * The layout of a config file: values with a dotted path, a default and a comment, plus comments
 * on sections. Loading reads the TOML file (night-config), puts back any missing or wrongly typed
 * value with its default, writes the file when it changed or did not exist, and from then on the
 * values read from the loaded data.
 */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private volatile CommentedConfig loaded;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
        for (ConfigValue<?> value : this.values) value.spec = this;
    }

    /**
     * Loads the file (the loader calls this for each registered config). Returns true when the
     * file was written: it was absent, or a value was missing or invalid and was reset to its
     * default.
     */
    public synchronized boolean load(Path file) {
        CommentedConfig data;
        boolean existed = Files.exists(file);
        if (existed) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                data = TomlFormat.instance().createParser().parse(reader);
            } catch (IOException | ParsingException e) {
                throw new IllegalStateException("Failed loading config file " + file + ": " + e.getMessage(), e);
            }
        } else {
            data = TomlFormat.newConfig(LinkedHashMap::new);
        }
        boolean changed = !existed;
        for (ConfigValue<?> value : values) {
            Object raw = data.get(value.path);
            if (!value.accepts(raw)) {
                data.set(value.path, value.defaultValue);
                changed = true;
            }
            if (value.comment != null && !value.comment.equals(data.getComment(value.path))) {
                data.setComment(value.path, value.comment);
                changed = true;
            }
        }
        for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
            if (!section.getValue().equals(data.getComment(section.getKey()))) {
                data.setComment(section.getKey(), section.getValue());
                changed = true;
            }
        }
        if (changed) {
            try {
                Path dir = file.toAbsolutePath().getParent();
                if (dir != null) Files.createDirectories(dir);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot create config directory for " + file, e);
            }
            TomlFormat.instance().createWriter().write(data, file, WritingMode.REPLACE);
        }
        loaded = data;
        return changed;
    }

    /** One value of the config, read from the loaded file. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Class<T> type;
        private final String comment;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Class<T> type, String comment) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.type = type;
            this.comment = comment;
        }

        boolean accepts(Object raw) {
            return type.isInstance(raw);
        }

        @Override
        public T get() {
            CommentedConfig data = spec == null ? null : spec.loaded;
            if (data == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            Object raw = data.get(path);
            return type.isInstance(raw) ? type.cast(raw) : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, Boolean.class, comment);
        }
    }

    /** Builds a spec: push/pop open and close sections, comment applies to the next section or value. */
    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String pendingComment;

        public Builder comment(String comment) {
            pendingComment = Arrays.stream(comment.split("\n")).map(line -> " " + line).reduce((a, b) -> a + "\n" + b).orElse("");
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(split(path));
            if (pendingComment != null) {
                sectionComments.put(List.copyOf(currentPath), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop past the root of the config");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            for (ConfigValue<?> existing : values) {
                if (existing.path.equals(full)) throw new IllegalArgumentException("Duplicate config value " + String.join(".", full));
            }
            BooleanValue value = new BooleanValue(full, defaultValue, pendingComment);
            pendingComment = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Unclosed config sections: " + currentPath);
            return new ModConfigSpec(values, sectionComments);
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }
}
