// Plain stand-in for NeoForge's Dist (written from the mod's calls alone).
package net.neoforged.api.distmarker;

/** The physical side a game process runs as. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
