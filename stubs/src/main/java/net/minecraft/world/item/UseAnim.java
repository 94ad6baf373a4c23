// Plain stand-in for Minecraft's UseAnim (written from the mod's calls alone).
package net.minecraft.world.item;

/** How a held item is posed while in use. */
public enum UseAnim {
    NONE,
    BOW
}
