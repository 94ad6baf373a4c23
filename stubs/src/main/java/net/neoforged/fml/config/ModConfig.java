// Plain stand-in for NeoForge's ModConfig (written from the mod's calls alone).
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

/** One registered config of a mod: its type, its spec and the file it lives in. */
public final class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final Path path;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container, Path path) {
        this.type = type;
        this.spec = spec;
        this.path = path;
    }

    public Type getType() { return type; }

    public ModConfigSpec getSpec() { return spec; }

    /** The file, config/<modid>-<type>.toml under the game directory. */
    public Path getFullPath() { return path; }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        /** Lower-case name used in the file name. */
        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
