/*
 * Draws a camera-facing particle whose size, spin, twinkle and fade all come from a shared Look
 * record, with a Provider creating one per spawn from a fixed sprite set and Look. The constructor
 * randomizes lifetime, spin speed, pulse phase and size factor, and shrinks particles spawned
 * close to the camera. getQuadSize grows or shrinks the quad over its life, and tick turns the
 * roll and recomputes alpha from the fade ramp and twinkle. A particle whose label
 * WandParticleSelection includes is also registered with WandParticleCompat, and its normal render
 * returns early while WandShaderCompat.deferred() is true; renderCompatible draws it without that
 * check.
 */
package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.compat.WandParticleSelection;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Common billboard particle with configurable size, spin, twinkle and fade.
 */
public class BeamVfxParticle extends TextureSheetParticle {
    private static final float TWO_PI = (float) (Math.PI * 2.0);
    /**
     * Shared by every instance and bumped on each construction, so only the first SIZE_LOG_LIMIT
     * particles of the session log their size.
     */
    private static final AtomicInteger SIZE_LOGGED = new AtomicInteger();
    private static final int SIZE_LOG_LIMIT = 20;
    public static final float NO_NEAR_SIZE_SCALE = 1.0F;
    /**
     * Camera distance in blocks at which near-size scaling reaches full size.
     */
    public static final double NEAR_SIZE_FULL_DISTANCE = 3.0D;

    /**
     * Sizes are the visible art size in blocks, spriteFill is the share of the quad side the art
     * covers, lifetime is minLifetime plus 0..extraLifetime ticks, spin is radians per tick, and
     * fadeIn and fadeOut are fractions of the lifetime.
     */
    public record Look(String label,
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
            float nearSizeFloor) {
        /**
         * Leaves near-size shrinking off by passing a floor of 1.
         */
        public Look(String label, float spriteFill, float sizeFrom, float sizeTo,
                int minLifetime, int extraLifetime, float spin, float spinJitter,
                float twinkle, float drag, float peakAlpha, float fadeIn, float fadeOut,
                float sizeJitter) {
            this(label, spriteFill, sizeFrom, sizeTo, minLifetime, extraLifetime, spin,
                    spinJitter, twinkle, drag, peakAlpha, fadeIn, fadeOut, sizeJitter,
                    NO_NEAR_SIZE_SCALE);
        }
    }

    /**
     * Scales linearly with distance and clamps to the floor: with floor 0.4, 1.5 blocks gives 0.5,
     * 0.6 blocks gives 0.2 clamped to 0.4, and 3 or more blocks gives 1.
     */
    public static float nearSizeScale(double distance, float floor) {
        if (floor >= 1.0F) {
            return 1.0F;
        }
        float ratio = (float) (distance / NEAR_SIZE_FULL_DISTANCE);
        return Mth.clamp(ratio, floor, 1.0F);
    }

    public static double cameraDistance(double x, double y, double z) {
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        return camera.subtract(x, y, z).length();
    }

    private final Look look;
    private final float spinSpeed;
    private final float pulsePhase;
    private final float sizeScale;
    private final float distanceScale;

    protected BeamVfxParticle(ClientLevel level, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites, Look look) {
        super(level, x, y, z);
        this.look = look;
        // The +1 makes extraLifetime itself reachable, since nextInt excludes its bound; min 8 and
        // extra 10 gives 8 to 18 ticks, and extraLifetime must not be negative.
        this.lifetime = look.minLifetime() + this.random.nextInt(look.extraLifetime() + 1);
        this.friction = look.drag();
        this.gravity = 0.0F;
        this.hasPhysics = false;
        // Symmetric jitter: spin 0.18 and jitter 0.16 gives 0.02 to 0.34 radians per tick.
        this.spinSpeed = look.spin() + (this.random.nextFloat() * 2.0F - 1.0F) * look.spinJitter();
        this.pulsePhase = this.random.nextFloat() * TWO_PI;
        // A sizeJitter of 0.35 gives a factor between 0.65 and 1.35.
        this.sizeScale = 1.0F + (this.random.nextFloat() * 2.0F - 1.0F) * look.sizeJitter();
        // Measured once at spawn, so the shrink does not change as the camera later moves.
        this.distanceScale = nearSizeScale(cameraDistance(x, y, z), look.nearSizeFloor());
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        this.roll = this.random.nextFloat() * TWO_PI;
        // Matching oRoll to the random start roll stops the first frame from interpolating from
        // zero.
        this.oRoll = this.roll;
        this.rCol = 1.0F;
        this.gCol = 1.0F;
        this.bCol = 1.0F;
        // Stays invisible until the first tick computes a real alpha.
        this.alpha = 0.0F;
        this.pickSprite(sprites);
        this.logSizeOnce();
        // Wand particles are also kept in WandParticleCompat, which draws them in the deferred
        // pass.
        if (WandParticleSelection.includes(look.label())) {
            WandParticleCompat.track(this);
        }
    }

    boolean inCurrentLevel(ClientLevel current) {
        return this.level == current;
    }

    @Override
    public void render(VertexConsumer consumer, Camera camera, float partialTick) {
        if (WandParticleSelection.includes(this.look.label()) && WandShaderCompat.deferred()) {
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
        float quadFrom = this.look.sizeFrom() / this.look.spriteFill();
        float quadTo = this.look.sizeTo() / this.look.spriteFill();
        FateKaleidLiner.LOGGER.info(
                "[FKL-VFX-SIZE] label={} spriteFill={} visible={}->{} quadSide={}->{} quadHalf={}->{} jitter={} distanceScale={} lifetime={}",
                this.look.label(),
                fmt(this.look.spriteFill()),
                fmt(this.look.sizeFrom()),
                fmt(this.look.sizeTo()),
                fmt(quadFrom),
                fmt(quadTo),
                fmt(quadFrom * 0.5F),
                fmt(quadTo * 0.5F),
                fmt(this.sizeScale),
                fmt(this.distanceScale),
                this.lifetime);
    }

    private static String fmt(float value) {
        return String.format("%.4f", value);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Translucent sheet, so fractional alpha from fading and twinkle blends.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public int getLightColor(float partialTick) {
        // Ignores world lighting, so the effect looks the same in the dark.
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public float getQuadSize(float partialTick) {
        // partialTick smooths growth between ticks, and the clamp keeps the final frame from going
        // past sizeTo.
        float progress = Mth.clamp((this.age + partialTick) / this.lifetime, 0.0F, 1.0F);
        float visible = Mth.lerp(progress, this.look.sizeFrom(), this.look.sizeTo())
                * this.sizeScale * this.distanceScale;
        // The base quad size is half a side, hence the factor 2; visible 0.55 with spriteFill
        // 0.812 gives 0.55 / 1.624 ≈ 0.339, a 0.677 side whose drawn art spans 0.55.
        return visible / (this.look.spriteFill() * 2.0F);
    }

    @Override
    public void tick() {
        // The base tick moves by the velocity, applies friction from drag, ages the particle and
        // removes it at the end of its lifetime.
        super.tick();
        // Saving roll before advancing it lets rendering interpolate the spin between ticks.
        this.oRoll = this.roll;
        this.roll += this.spinSpeed;

        // The ramp is the lower of a rise and a fall: fadeIn 0.12 and fadeOut 0.5 give 0.5 at
        // progress 0.06, 1 between 0.12 and 0.5, and 0.5 at 0.75.
        float progress = Mth.clamp((float) this.age / this.lifetime, 0.0F, 1.0F);
        float ramp = 1.0F;
        if (this.look.fadeIn() > 0.0F) {
            ramp = Math.min(ramp, progress / this.look.fadeIn());
        }
        if (this.look.fadeOut() > 0.0F) {
            ramp = Math.min(ramp, (1.0F - progress) / this.look.fadeOut());
        }

        // Ranges from 1 − twinkle up to 1; twinkle 0.7 swings between 0.3 and 1 over about 11.4
        // ticks (2π / 0.55), with pulsePhase spreading particles apart.
        float pulse = 1.0F - this.look.twinkle() * 0.5F
                * (1.0F - Mth.cos(this.age * 0.55F + this.pulsePhase));
        this.alpha = Mth.clamp(ramp * pulse * this.look.peakAlpha(), 0.0F, 1.0F);
    }

    /**
     * Every particle this provider creates shares the same sprite set and Look.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Look look;

        public Provider(SpriteSet sprites, Look look) {
            this.sprites = sprites;
            this.look = look;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new BeamVfxParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites, this.look);
        }
    }
}
