// Plain stand-in for Minecraft's DustParticleOptions (written from the mod's calls alone).
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** A coloured dust particle of a given scale (scale kept within 0.01..4). */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        this.scale = Math.max(0.01F, Math.min(4.0F, scale));
    }

    @Override
    public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
