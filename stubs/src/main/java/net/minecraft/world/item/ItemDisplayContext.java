// Plain stand-in for Minecraft's ItemDisplayContext (written from the mod's calls alone).
package net.minecraft.world.item;

/** Where an item model is being drawn. */
public enum ItemDisplayContext {
    NONE,
    GUI,
    FIXED
}
