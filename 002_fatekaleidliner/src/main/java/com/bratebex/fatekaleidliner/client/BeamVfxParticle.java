package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.compat.WandParticleSelection;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Billboard particle whose size, spin, alpha and camera-distance scale are all driven by one
 * shared Look. Per-particle randomness is rolled once, in the constructor.
 */
public class BeamVfxParticle extends TextureSheetParticle {
    private static final float TWO_PI = (float) (Math.PI * 2.0);
    private static final AtomicInteger SIZE_LOGGED = new AtomicInteger();
    private static final int SIZE_LOG_LIMIT = 20;

    /** Default floor for distance-confined sizing: effectively full size (clamp ceiling). */
    public static final float NO_NEAR_SIZE_SCALE = 1.0F;
    /** Camera distance at which distance-confined particles reach full size; closer ones shrink linearly. */
    public static final double NEAR_SIZE_FULL_DISTANCE = 3.0D;

    /** Linear ramp from {@code floor} (at the camera) to 1.0 ({@link #NEAR_SIZE_FULL_DISTANCE} away). */
    public static float nearSizeScale(double distance, float floor) {
        if (floor >= 1.0F) {
            return 1.0F;
        }
        // For example, floor 0.25 gives 0.5 at 1.5 blocks, 0.25 at 0.3 blocks (the clamp holds it
        // at the floor) and 1.0 beyond 3 blocks.
        return Mth.clamp((float) (distance / NEAR_SIZE_FULL_DISTANCE), floor, 1.0F);
    }

    /** Distance from the active render camera. */
    public static double cameraDistance(double x, double y, double z) {
        Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        return cam.subtract(x, y, z).length();
    }

    /**
     * Visual recipe for a particle effect. Sizes are visible fractions; the quad size is
     * derived as x / (2 * spriteFill).
     */
    public record Look(
            String label,
            float spriteFill,
            float sizeFrom,
            float sizeTo,
            int minLifetime,
            int extraLifetime,
            float spin,
            float spinJitter,
            float twinkle,
            float drag,
            float peakAlpha,
            float fadeIn,
            float fadeOut,
            float sizeJitter,
            // Distance-confined effects shrink when close to the camera:
            // scale = clamp(distance / NEAR_SIZE_FULL_DISTANCE, floor, 1). 1.0 = no cap.
            float nearSizeFloor
    ) {
        /** Convenience for effects without a near-camera size cap. */
        public Look(
                String label,
                float spriteFill,
                float sizeFrom,
                float sizeTo,
                int minLifetime,
                int extraLifetime,
                float spin,
                float spinJitter,
                float twinkle,
                float drag,
                float peakAlpha,
                float fadeIn,
                float fadeOut,
                float sizeJitter
        ) {
            this(label, spriteFill, sizeFrom, sizeTo, minLifetime, extraLifetime, spin, spinJitter, twinkle, drag, peakAlpha, fadeIn, fadeOut, sizeJitter, NO_NEAR_SIZE_SCALE);
        }
    }

    private final Look look;
    private final float spinSpeed;
    private final float pulsePhase;
    private final float sizeScale;
    private final float distanceScale;

    protected BeamVfxParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites, Look look) {
        super(level, x, y, z);
        this.look = look;
        // The bound is extraLifetime + 1 because nextInt excludes it, so lifetime falls in
        // [minLifetime, minLifetime + extraLifetime]. extraLifetime must not be negative.
        this.lifetime = look.minLifetime() + this.random.nextInt(look.extraLifetime() + 1);
        this.friction = look.drag();
        this.gravity = 0.0F;
        this.hasPhysics = false;

        // The jitter is symmetric: spin 0.1 with spinJitter 0.05 gives a speed between 0.05 and
        // 0.15 radians per tick.
        this.spinSpeed = look.spin() + (this.random.nextFloat() * 2.0F - 1.0F) * look.spinJitter();
        this.pulsePhase = this.random.nextFloat() * TWO_PI;
        // With sizeJitter 0.2, the scale lies between 0.8 and 1.2.
        this.sizeScale = 1.0F + (this.random.nextFloat() * 2.0F - 1.0F) * look.sizeJitter();
        // The distance is sampled once at spawn, so the particle keeps this scale as the camera
        // moves.
        this.distanceScale = nearSizeScale(cameraDistance(x, y, z), look.nearSizeFloor());
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        // Setting oRoll equal to roll keeps the first frame from interpolating in from 0.
        this.oRoll = this.roll = this.random.nextFloat() * TWO_PI;

        this.rCol = 1.0F;
        this.gCol = 1.0F;
        this.bCol = 1.0F;
        // Alpha starts at 0 so nothing shows before the first tick computes the fade.
        this.alpha = 0.0F;
        this.pickSprite(sprites);
        // Only the first SIZE_LOG_LIMIT particles across all instances are logged.
        logSizeOnce();
        if (WandParticleSelection.includes(look.label())) {
            WandParticleCompat.track(this);
        }
    }

    boolean inCurrentLevel(ClientLevel current) {
        return this.level == current;
    }

    @Override
    public void render(VertexConsumer consumer, Camera camera, float partialTick) {
        // When the deferred pass is active, tracked particles are skipped here so they are not
        // drawn twice.
        if (WandParticleSelection.includes(look.label())
                && WandShaderCompat.deferred()) {
            return; // wand particles are drawn through WandParticleCompat instead
        }
        super.render(consumer, camera, partialTick);
    }

    /** Renders without the deferred-pass check. */
    void renderCompatible(VertexConsumer consumer, Camera camera, float partialTick) {
        super.render(consumer, camera, partialTick);
    }

    private void logSizeOnce() {
        if (SIZE_LOGGED.getAndIncrement() >= SIZE_LOG_LIMIT) {
            return;
        }
        // This mirrors getQuadSize without the jitter and distance scales.
        float quadFrom = look.sizeFrom() / look.spriteFill();
        float quadTo = look.sizeTo() / look.spriteFill();
        FateKaleidLiner.LOGGER.info(
                "[FKL-VFX-SIZE] label={} spriteFill={} visible={}->{} quadSide={}->{} quadHalf={}->{} jitter={} distanceScale={} lifetime={}",
                look.label(),
                fmt(look.spriteFill()),
                fmt(look.sizeFrom()),
                fmt(look.sizeTo()),
                fmt(quadFrom),
                fmt(quadTo),
                fmt(quadFrom * 0.5F),
                fmt(quadTo * 0.5F),
                fmt(sizeScale),
                fmt(distanceScale),
                lifetime
        );
    }

    private static String fmt(float value) {
        return String.format("%.4f", value);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public int getLightColor(float partialTick) {
        // Full bright.
        return 0xF000F0;
    }

    @Override
    public float getQuadSize(float partialTick) {
        float progress = Mth.clamp((this.age + partialTick) / (float) this.lifetime, 0.0F, 1.0F);
        // Ramp sizeFrom -> sizeTo over the lifetime; quadSize is a half-width, so divide by spriteFill * 2.
        float visible = Mth.lerp(progress, look.sizeFrom(), look.sizeTo()) * this.sizeScale * this.distanceScale;
        // For example, sizeFrom 0.4, sizeTo 0.8 and spriteFill 0.5 at half the lifetime give
        // visible 0.6, which becomes a quad half-width of 0.6.
        return visible / (look.spriteFill() * 2.0F);
    }

    @Override
    public void tick() {
        super.tick();
        // oRoll must be captured before roll advances, because rendering interpolates between the
        // two.
        this.oRoll = this.roll;
        this.roll += this.spinSpeed;

        float progress = Mth.clamp((float) this.age / (float) this.lifetime, 0.0F, 1.0F);
        float ramp = 1.0F;
        if (look.fadeIn() > 0.0F) {
            // fadeIn is a fraction of the lifetime: with 0.2, alpha reaches full at 20% of the
            // lifetime.
            ramp = Math.min(ramp, progress / look.fadeIn());
        }
        if (look.fadeOut() > 0.0F) {
            // With fadeOut 0.3, alpha starts falling at 70% of the lifetime and reaches 0 at the
            // end.
            ramp = Math.min(ramp, (1.0F - progress) / look.fadeOut());
        }
        // The pulse swings between 1 - twinkle and 1, with a period of about 11.4 ticks (2π /
        // 0.55). The random phase desynchronises particles.
        float pulse = 1.0F - look.twinkle() * 0.5F * (1.0F - Mth.cos(this.age * 0.55F + this.pulsePhase));
        // The clamp keeps alpha in range when peakAlpha exceeds 1.
        this.alpha = Mth.clamp(ramp * pulse * look.peakAlpha(), 0.0F, 1.0F);
    }

    /**
     * Every particle of a type shares this provider's single Look and sprite set.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Look look;

        public Provider(SpriteSet sprites, Look look) {
            this.sprites = sprites;
            this.look = look;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new BeamVfxParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites, this.look);
        }
    }
}
