// Plain stand-in for Minecraft's MobCategory (written from the mod's calls alone).
package net.minecraft.world.entity;

/** The spawning group of an entity type. */
public enum MobCategory {
    MISC,
    MONSTER
}
