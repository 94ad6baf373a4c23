// Plain stand-in for Minecraft's ParticleRenderType (written from the mod's calls alone).
package net.minecraft.client.particle;

/** How a group of particles is drawn; the particle engine batches particles by it. */
public final class ParticleRenderType {
    /** Sprites from the particle atlas, blended by alpha. */
    public static final ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType("PARTICLE_SHEET_TRANSLUCENT");

    private final String name;

    private ParticleRenderType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
