// Plain stand-in for Minecraft's ChunkAccess (written from the mod's calls alone).
package net.minecraft.world.level.chunk;

/** A 16x16 column of a world; the level keys its chunks by chunk coordinates. */
public abstract class ChunkAccess {
}
