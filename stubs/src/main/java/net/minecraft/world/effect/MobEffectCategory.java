// Plain stand-in for Minecraft's MobEffectCategory (written from the mod's calls alone).
package net.minecraft.world.effect;

/** Whether an effect helps or harms. */
public enum MobEffectCategory {
    BENEFICIAL
}
