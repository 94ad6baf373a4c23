package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.FateKaleidLiner;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Impact burst built from vanilla particles: dust core, cloud, rim and haze
 * layers plus electric sparks, end-rod motes, flames and smoke. Counts are
 * damped close to the camera and sizes shrink below a knee distance.
 */
public final class VisibleImpactVfx {
    private static final Vector3f MAGENTA = new Vector3f(1.0f, 0.231f, 0.816f);
    private static final Vector3f VIOLET = new Vector3f(0.545f, 0.173f, 1.0f);
    private static final Vector3f LAVENDER = new Vector3f(0.851f, 0.769f, 0.961f);
    private static final Vector3f WHITE = new Vector3f(1.0f, 1.0f, 1.0f);

    // Core: white-to-magenta dust packed closest to the impact point.
    private static final int CORE_COUNT = 10;
    private static final float CORE_SCALE_FROM = 0.6f;
    private static final float CORE_SCALE_TO = 2.2f;
    private static final double CORE_RADIUS = 0.52;

    // Cloud: single-tone magenta dust.
    private static final int CLOUD_COUNT = 16;
    private static final float CLOUD_SCALE_FROM = 1.8f;
    private static final float CLOUD_SCALE_TO = 3.0f;
    private static final double CLOUD_RADIUS = 0.95;
    private static final double CLOUD_SPEED_MIN = 0.02;
    private static final double CLOUD_SPEED_MAX = 0.16;

    // Rim: violet dust, spread wider and thrown faster than the cloud.
    private static final int RIM_COUNT = 10;
    private static final float RIM_SCALE_FROM = 1.8f;
    private static final float RIM_SCALE_TO = 3.0f;
    private static final double RIM_RADIUS = 1.15;
    private static final double RIM_SPEED_MIN = 0.04;
    private static final double RIM_SPEED_MAX = 0.22;

    private static final int HAZE_COUNT = 8;
    private static final float HAZE_SCALE_FROM = 1.4f;
    private static final float HAZE_SCALE_TO = 2.4f;
    private static final double HAZE_RADIUS = 1.35;
    private static final double HAZE_SPEED_MIN = 0.01;
    private static final double HAZE_SPEED_MAX = 0.09;
    private static final int SPARK_COUNT = 6;
    private static final int ROD_COUNT = 6;
    private static final int FLAME_COUNT = 8;
    private static final double SPARK_RADIUS = 0.9;
    private static final double SPARK_SPEED_MIN = 0.05;
    private static final double SPARK_SPEED_MAX = 0.28;
    private static final int SMOKE_COUNT = 3;
    private static final double SMOKE_RADIUS = 0.7;
    private static final double SMOKE_SPEED = 0.06;
    /**
     * Pushes the burst off the hit point along the surface normal.
     */
    private static final double SURFACE_OFFSET = 0.18;

    /**
     * Camera distance below which particle counts are damped to
     * {@link #NEAR_SCALE}; counts ramp back to full at twice this distance.
     */
    private static final double NEAR_DISTANCE = 0.8;

    /** Count multiplier at point blank range. */
    private static final double NEAR_SCALE = 0.45;

    /**
     * Particle sizes scale linearly with camera distance up to this distance
     * and stay at full size beyond it.
     */
    private static final double SIZE_KNEE_DISTANCE = 2.5;

    /**
     * The smallest size scale applied close to the camera.
     */
    private static final double SIZE_FLOOR = 0.3;

    /**
     * Flipped by the first burst so the sprite audit runs once per session, even when bursts race.
     */
    private static final AtomicBoolean AUDIT_LOGGED = new AtomicBoolean();

    /**
     * Expected mean alpha (0..255) of the four impact sprite sets, logged beside
     * the live measurement.
     */
    private static final double[] EXPECTED_IMPACT_ALPHA = {37.56, 45.40, 24.87, 26.70};

    /**
     * Paired with EXPECTED_IMPACT_ALPHA by index; both arrays must keep the same length and order.
     */
    private static final String[] IMPACT_SPRITES = {
            "fatekaleidliner:impact_flash",
            "fatekaleidliner:impact_wave",
            "fatekaleidliner:impact_spray",
            "fatekaleidliner:impact_haze"
    };

    /** Particles spawned by the most recent {@link #burst}. Volatile for the cross-thread read. */
    private static volatile int lastSpawned;

    private VisibleImpactVfx() {
    }

    /**
     * @param point  the point the burst is centred on.
     * @param normal the surface normal the burst is pushed off along.
     */
    public static void burst(Vec3 point, Vec3 normal) {
        ClientLevel level = Minecraft.getInstance().level;
        // Without a client level nothing spawns, and lastSpawned and lastSizeScale keep the
        // previous burst's values.
        if (level == null) {
            FateKaleidLiner.LOGGER.info("[FKL-BEAM-IMPACT] vanilla burst dropped: no client level at=({},{},{})",
                    fmt(point.x), fmt(point.y), fmt(point.z));
            return;
        }

        // A fresh RandomSource per burst, independent of the level's own random.
        RandomSource random = RandomSource.create();
        double distance = BeamVfxParticle.cameraDistance(point.x, point.y, point.z);
        // These are multipliers, not totals: countScale ranges 0.45..1.0 and size 0.3..1.0.
        double countScale = nearScale(distance);
        double size = sizeScale(distance);
        // The push is 0.18 blocks only for a unit normal; a longer normal pushes further.
        Vec3 origin = point.add(normal.scale(SURFACE_OFFSET));
        int spawned = 0;

        // Example: at 0.8 blocks or closer, counts scale by 0.45 and sizes by 0.32 (0.3 below 0.75
        // blocks). The layers then total 32 particles instead of the full 67.
        for (int i = 0; i < count(CORE_COUNT, countScale); i++) {
            Vec3 at = scatter(origin, random, CORE_RADIUS);
            // The core drifts slowly, 0 to 0.10 blocks per tick in a random direction.
            Vec3 speed = direction(random).scale(random.nextDouble() * 0.10);
            level.addParticle(new DustColorTransitionOptions(WHITE, MAGENTA,
                            (float) (CORE_SCALE_FROM + random.nextDouble() * (CORE_SCALE_TO - CORE_SCALE_FROM)) * (float) size),
                    at.x, at.y, at.z, speed.x, speed.y, speed.z);
            spawned++;
        }
        for (int i = 0; i < count(CLOUD_COUNT, countScale); i++) {
            Vec3 at = scatter(origin, random, CLOUD_RADIUS);
            Vec3 speed = direction(random).scale(CLOUD_SPEED_MIN + random.nextDouble() * (CLOUD_SPEED_MAX - CLOUD_SPEED_MIN));
            level.addParticle(dust(MAGENTA, CLOUD_SCALE_FROM, CLOUD_SCALE_TO, size, random),
                    at.x, at.y, at.z, speed.x, speed.y, speed.z);
            spawned++;
        }
        for (int i = 0; i < count(RIM_COUNT, countScale); i++) {
            Vec3 at = scatter(origin, random, RIM_RADIUS);
            Vec3 speed = direction(random).scale(RIM_SPEED_MIN + random.nextDouble() * (RIM_SPEED_MAX - RIM_SPEED_MIN));
            level.addParticle(dust(VIOLET, RIM_SCALE_FROM, RIM_SCALE_TO, size, random),
                    at.x, at.y, at.z, speed.x, speed.y, speed.z);
            spawned++;
        }
        for (int i = 0; i < count(HAZE_COUNT, countScale); i++) {
            Vec3 at = scatter(origin, random, HAZE_RADIUS);
            Vec3 speed = direction(random).scale(HAZE_SPEED_MIN + random.nextDouble() * (HAZE_SPEED_MAX - HAZE_SPEED_MIN));
            level.addParticle(new DustColorTransitionOptions(LAVENDER, WHITE,
                            (float) (HAZE_SCALE_FROM + random.nextDouble() * (HAZE_SCALE_TO - HAZE_SCALE_FROM)) * (float) size),
                    at.x, at.y, at.z, speed.x, speed.y, speed.z);
            spawned++;
        }
        for (int i = 0; i < count(SPARK_COUNT, countScale); i++) {
            // Sparks, motes and flames start on a shell at 0.6 of the radius and fly straight
            // outward. Flames move at 0.7 of spark speed.
            spark(level, ParticleTypes.ELECTRIC_SPARK, origin, random, SPARK_RADIUS, 1.0);
            spawned++;
        }
        for (int i = 0; i < count(ROD_COUNT, countScale); i++) {
            spark(level, ParticleTypes.END_ROD, origin, random, SPARK_RADIUS, 1.0);
            spawned++;
        }
        for (int i = 0; i < count(FLAME_COUNT, countScale); i++) {
            spark(level, ParticleTypes.FLAME, origin, random, SPARK_RADIUS, 0.7);
            spawned++;
        }
        for (int i = 0; i < count(SMOKE_COUNT, countScale); i++) {
            Vec3 at = scatter(origin, random, SMOKE_RADIUS);
            Vec3 speed = direction(random).scale(SMOKE_SPEED);
            level.addParticle(ParticleTypes.LARGE_SMOKE, at.x, at.y, at.z, speed.x, speed.y, speed.z);
            spawned++;
        }

        // The first burst also pays for reading the sprite textures.
        logAuditOnce();
        // Published for readers on other threads; only bursts that reach this point update it.
        lastSpawned = spawned;
        lastSizeScale = size;
    }

    /** The size scale the most recent burst applied. */
    private static volatile double lastSizeScale = 1.0;

    public static int lastSpawned() {
        return lastSpawned;
    }

    public static double lastSizeScale() {
        return lastSizeScale;
    }

    private static ParticleOptions dust(Vector3f colour, float scaleFrom, float scaleTo, double size, RandomSource random) {
        return new DustParticleOptions(new Vector3f(colour),
                (float) (scaleFrom + random.nextDouble() * (scaleTo - scaleFrom)) * (float) size);
    }

    private static void spark(ClientLevel level, ParticleOptions type, Vec3 origin, RandomSource random,
                              double radius, double speedScale) {
        // One direction sets both where the particle starts and which way it flies.
        double[] direction = unitVector(random);
        Vec3 at = origin.add(direction[0] * radius * 0.6, direction[1] * radius * 0.6, direction[2] * radius * 0.6);
        double speed = (SPARK_SPEED_MIN + random.nextDouble() * (SPARK_SPEED_MAX - SPARK_SPEED_MIN)) * speedScale;
        level.addParticle(type, at.x, at.y, at.z, direction[0] * speed, direction[1] * speed, direction[2] * speed);
    }

    /** Random unit direction, uniform over the sphere. */
    private static Vec3 direction(RandomSource random) {
        double[] unit = unitVector(random);
        return new Vec3(unit[0], unit[1], unit[2]);
    }

    /**
     * Uniform on the sphere: a uniform height in -1..1 with a uniform angle around it. The value
     * named vertical lands in z, which leaves the distribution unchanged.
     */
    private static double[] unitVector(RandomSource random) {
        double vertical = random.nextDouble() * 2.0 - 1.0;
        double angle = random.nextDouble() * Math.PI * 2.0;
        double horizontal = Math.sqrt(1.0 - vertical * vertical);
        return new double[]{horizontal * Math.cos(angle), horizontal * Math.sin(angle), vertical};
    }

    private static double nearScale(double distance) {
        // Counts sit at 0.45 up to 0.8 blocks and rise linearly to 1.0 at 1.6 blocks. At 1.2
        // blocks the factor is 0.725.
        double t = Mth.clamp((distance - NEAR_DISTANCE) / NEAR_DISTANCE, 0.0, 1.0);
        return NEAR_SCALE + (1.0 - NEAR_SCALE) * t;
    }

    private static double sizeScale(double distance) {
        // Distance over 2.5, so 1.25 blocks gives 0.5. The result is held at 0.3 below 0.75 blocks
        // and at 1.0 from 2.5 blocks on.
        return Mth.clamp(distance / SIZE_KNEE_DISTANCE, SIZE_FLOOR, 1.0);
    }

    private static int count(int full, double scale) {
        // Every layer keeps at least one particle. Math.round sends halves up, so 10 × 0.45 = 4.5
        // gives 5.
        return Math.max(1, (int) Math.round(full * scale));
    }

    /**
     * Uniform within the ball, not on its surface.
     */
    private static Vec3 scatter(Vec3 origin, RandomSource random, double radius) {
        // The cube root of a uniform number spreads points evenly by volume; half of them land
        // within about 0.79 of the radius.
        return origin.add(direction(random).scale(radius * Math.cbrt(random.nextDouble())));
    }

    /**
     * Logs the measured mean alpha of each impact sprite set against its
     * expected value, once per session.
     */
    private static void logAuditOnce() {
        // compareAndSet lets exactly one caller through.
        if (!AUDIT_LOGGED.compareAndSet(false, true)) {
            return;
        }
        StringBuilder measured = new StringBuilder();
        for (int i = 0; i < IMPACT_SPRITES.length; i++) {
            String sprite = IMPACT_SPRITES[i];
            double mean = SpriteAlpha.meanAlpha(sprite);
            // Each entry is labelled with the part after the colon. An unreadable set shows as a
            // measured -1.
            measured.append(sprite.substring(sprite.indexOf(':') + 1)).append('=')
                    .append(String.format("%.2f", mean)).append("/255(expected")
                    .append(String.format("%.2f", EXPECTED_IMPACT_ALPHA[i])).append(')');
            if (i < IMPACT_SPRITES.length - 1) {
                measured.append(' ');
            }
        }
        FateKaleidLiner.LOGGER.info("[FKL-VFX-ALPHA] custom impact sprite sets, whole-square mean alpha: {} (ImportParticles.ALPHA_GAIN=2.6)", measured);
    }

    private static String fmt(double value) {
        return String.format("%.2f", value);
    }
}
