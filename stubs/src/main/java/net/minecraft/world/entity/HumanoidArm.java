// Plain stand-in for Minecraft's HumanoidArm (written from the mod's calls alone).
package net.minecraft.world.entity;

/** Which arm holds the main hand. */
public enum HumanoidArm {
    LEFT,
    RIGHT
}
