package com.bratebex.fatekaleidliner.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A short-lived spark that drifts away from where it was spawned. It coasts with mild friction and no
 * gravity, fades out over its lifetime, and is drawn at full brightness (see {@link #getLightColor}).
 */
public class PinkSparkParticle extends TextureSheetParticle {
    /**
     * Each tick the drift speed is multiplied by 0.96 and nothing pulls it down, so sparks coast
     * and slow down without falling.
     */
    private static final float FRICTION = 0.96f;
    private static final int MIN_LIFETIME = 8;
    private static final int EXTRA_LIFETIME = 10;
    private static final float MIN_QUAD_SIZE = 0.08f;
    private static final float EXTRA_QUAD_SIZE = 0.04f;

    protected PinkSparkParticle(ClientLevel level, double x, double y, double z,
                                double dx, double dy, double dz, SpriteSet sprites, float sizeScale) {
        super(level, x, y, z, dx, dy, dz);
        // Damp the spawn velocity equally on every axis so the drift keeps its direction.
        this.xd *= 0.1f;
        this.yd *= 0.1f;
        this.zd *= 0.1f;
        this.friction = FRICTION;
        this.gravity = 0.0f;
        this.hasPhysics = false;
        // nextInt(11) returns 0..10, so the lifetime is 8 to 18 ticks inclusive.
        this.lifetime = MIN_LIFETIME + this.random.nextInt(EXTRA_LIFETIME + 1);
        // Base size is 0.08 to 0.12; sizeScale multiplies it, so a provider built with 2.0 yields
        // 0.16 to 0.24.
        this.quadSize = (MIN_QUAD_SIZE + this.random.nextFloat() * EXTRA_QUAD_SIZE) * sizeScale;
        // Opaque pink-violet tint; the alpha fades in tick().
        this.rCol = 0.7058824f;
        this.gCol = 0.40784314f;
        this.bCol = 1.0f;
        this.alpha = 1.0f;
        this.setSpriteFromAge(sprites);
        // pickSprite runs last, so each spark shows one random sprite from the set, and tick()
        // never changes it.
        this.pickSprite(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // The translucent sheet is needed for the alpha fade in tick() to show.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /** Force full brightness so the sparks glow regardless of the surrounding light. */
    @Override
    public int getLightColor(float partialTick) {
        // Packed light: block light 15 and sky light 15 (0xF0 in each half).
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public void tick() {
        super.tick();
        // This runs after super.tick() so it uses the updated age. The fade is linear: with
        // lifetime 10, alpha is 0.5 at age 5 and 0 at age 10.
        this.alpha = 1.0f - (float) this.age / (float) this.lifetime;
    }

    /** Factory: creates sparks from the given sprite set, scaled by {@code sizeScale}. */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final float sizeScale;

        public Provider(SpriteSet sprites, float sizeScale) {
            this.sprites = sprites;
            this.sizeScale = sizeScale;
        }

        @Override
        public PinkSparkParticle createParticle(SimpleParticleType type, ClientLevel level,
                                                double x, double y, double z,
                                                double dx, double dy, double dz) {
            return new PinkSparkParticle(level, x, y, z, dx, dy, dz, this.sprites, this.sizeScale);
        }
    }
}
