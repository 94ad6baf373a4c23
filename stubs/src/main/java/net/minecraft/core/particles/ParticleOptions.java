// Plain stand-in for Minecraft's ParticleOptions (written from the mod's calls alone).
package net.minecraft.core.particles;

/** What to spawn: a particle type plus its parameters. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
