// Plain stand-in for Minecraft's ParticleType (written from the mod's calls alone).
package net.minecraft.core.particles;

/** A kind of particle; registered in the particle type registry. */
public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    /** True when the particle is shown even if the particle setting would skip it. */
    public boolean getOverrideLimiter() { return overrideLimiter; }
}
