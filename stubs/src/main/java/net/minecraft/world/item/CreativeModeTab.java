// Plain stand-in for Minecraft's CreativeModeTab (written from the mod's calls alone).
package net.minecraft.world.item;

/** A page of the creative inventory; what it shows is gathered by the loader per tab key. */
public class CreativeModeTab {
}
