// Plain stand-in for Minecraft's TooltipFlag (written from the mod's calls alone).
package net.minecraft.world.item;

/** Whether tooltips show advanced details. */
public interface TooltipFlag {
    boolean isAdvanced();
}
