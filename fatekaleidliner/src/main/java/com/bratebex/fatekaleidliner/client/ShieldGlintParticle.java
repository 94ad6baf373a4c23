package com.bratebex.fatekaleidliner.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * A magic shield's decorative glint: one sprite per particle, spinning in
 * place while it fades in, twinkles and fades out. Untinted and drawn at full
 * brightness.
 */
public class ShieldGlintParticle extends TextureSheetParticle {

    private static final float TWO_PI = (float) (Math.PI * 2.0);

    private final Look look;
    /** Constant roll rate, radians per tick. */
    private final float spinSpeed;
    /** Per-particle pulse offset, so glints twinkle out of step. */
    private final float pulsePhase;
    /** Alpha multiplier, clamped to 0..1. */
    private final float opacity;

    /**
     * Appearance and motion of a glint: size at birth and death, lifetime range
     * in ticks, roll speed and its random jitter, twinkle depth, and the
     * per-tick velocity drag and gravity.
     */
    public record Look(float startSize, float endSize,
                       int minLifetime, int extraLifetime,
                       float spin, float spinJitter, float twinkle,
                       float drag, float gravity) {}

    protected ShieldGlintParticle(ClientLevel level, double x, double y, double z,
                                  double velocityX, double velocityY, double velocityZ,
                                  SpriteSet sprites, Look look, float opacity) {
        // Velocity is set field by field below, so the particle starts with exactly the given
        // velocity.
        super(level, x, y, z);
        this.look = look;
        this.opacity = Mth.clamp(opacity, 0.0f, 1.0f);
        this.xd = velocityX;
        this.yd = velocityY;
        this.zd = velocityZ;
        // Particle.tick multiplies velocity by friction each tick and pulls yd down in proportion
        // to gravity.
        this.friction = look.drag();
        this.gravity = look.gravity();
        // No collision with blocks; the glint passes through them.
        this.hasPhysics = false;
        // Lifetime runs from minLifetime to minLifetime + extraLifetime inclusive, e.g. 10 and 6
        // give 10..16 ticks. extraLifetime must be zero or more, because nextInt rejects a bound
        // of zero.
        this.lifetime = look.minLifetime() + this.random.nextInt(look.extraLifetime() + 1);
        // Base spin plus a random jitter in either direction.
        this.spinSpeed = look.spin()
                + (this.random.nextFloat() * 2.0f - 1.0f) * look.spinJitter();
        this.pulsePhase = this.random.nextFloat() * TWO_PI;
        // Random start angle. oRoll is set to match so the first frame has no interpolated swing
        // from zero.
        this.roll = this.random.nextFloat() * TWO_PI;
        this.oRoll = this.roll;
        // The sprites carry their own colour; no tint.
        this.rCol = 1.0f;
        this.gCol = 1.0f;
        this.bCol = 1.0f;
        // Invisible until the first tick computes the envelope.
        this.alpha = 0.0f;
        this.pickSprite(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Translucent sheet so the alpha fades apply.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public int getLightColor(float partialTick) {
        // The sheets carry their own colour; world light would dim the glint.
        return LightTexture.FULL_BRIGHT; // (240, 240) full block + sky light
    }

    @Override
    public float getQuadSize(float partialTick) {
        // partialTick makes growth smooth between ticks. The clamp holds endSize once age reaches
        // lifetime.
        float lifeProgress = Mth.clamp(((float) this.age + partialTick) / (float) this.lifetime, 0.0f, 1.0f);
        return Mth.lerp(lifeProgress, this.look.startSize(), this.look.endSize());
    }

    @Override
    public void tick() {
        // super.tick ages the particle, applies friction and gravity, moves it and removes it at
        // the end of its life. Roll is advanced after that.
        super.tick();
        // oRoll keeps last tick's angle so rendering can interpolate the spin.
        this.oRoll = this.roll;
        this.roll += this.spinSpeed;

        float lifeProgress = (float) this.age / (float) this.lifetime;
        // Fade in over the first 12% of the life, fade out across the rest.
        float envelope = lifeProgress < 0.12f
                ? lifeProgress / 0.12f
                : 1.0f - (lifeProgress - 0.12f) / 0.88f;
        // Twinkle dims by up to the look's twinkle fraction at the dip.
        float twinkleFactor = 1.0f - this.look.twinkle() * 0.5f
                * (1.0f - Mth.cos(this.age * 0.55f + this.pulsePhase));
        // Example with lifetime 25: age 3 is the 0.12 peak with envelope 1.0, and age 25 reaches
        // 0. The twinkle repeats every 2π/0.55 ≈ 11.4 ticks. The clamp also catches twinkle values
        // above 1, which would make the factor negative.
        this.alpha = Mth.clamp(envelope * twinkleFactor * this.opacity, 0.0f, 1.0f);
    }

    /**
     * Factory for one sprite set. The optional opacity scales alpha only.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;
        private final Look look;
        private final float opacity;

        public Provider(SpriteSet sprites, Look look) {
            this(sprites, look, 1.0f);
        }

        public Provider(SpriteSet sprites, Look look, float opacity) {
            this.sprites = sprites;
            this.look = look;
            // Not clamped here; the particle clamps it to 0..1.
            this.opacity = opacity;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double velocityX, double velocityY, double velocityZ) {
            return new ShieldGlintParticle(level, x, y, z, velocityX, velocityY, velocityZ,
                    this.sprites, this.look, this.opacity);
        }
    }
}
