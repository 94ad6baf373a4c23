// Plain stand-in for Minecraft's ParticleStatus (written from the mod's calls alone).
package net.minecraft.client;

/** The particle amount the player chose in the video settings. */
public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
