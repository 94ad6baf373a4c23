// Plain stand-in for Minecraft's MoverType (written from the mod's calls alone).
package net.minecraft.world.entity;

/** What moved an entity: its own motion. */
public enum MoverType {
    SELF
}
