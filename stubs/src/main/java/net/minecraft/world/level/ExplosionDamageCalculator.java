// Plain stand-in for Minecraft's ExplosionDamageCalculator (written from the mod's calls alone).
package net.minecraft.world.level;

/**
 * Decides per explosion which blocks resist and how much entities take. The mod passes none (null),
 * so Explosion's own default rules apply; this class only names the type.
 */
public class ExplosionDamageCalculator {
}
