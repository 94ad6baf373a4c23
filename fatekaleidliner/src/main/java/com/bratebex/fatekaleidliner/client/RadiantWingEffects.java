package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.ModParticles;
import com.bratebex.fatekaleidliner.RadiantWings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side particle wings for players with {@link RadiantWings} active. Four wings — a larger
 * front pair and a smaller rear pair — each a fan of pulsing rays from a root behind the player's
 * back, emitting flame, ember, haze and star particles.
 *
 * <p>Registered on the NeoForge game bus.</p>
 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class RadiantWingEffects {
    /**
     * One wing's geometry: {@code rays} rays fanned from {@code minAngleDeg} to {@code maxAngleDeg}
     * (measured from straight up), reaching {@code span} beyond {@code rootRadius}. {@code samples} is
     * the peak particle count per ray per tick, and {@code phaseBase} offsets the pulse so the pairs
     * don't blink in sync.
     *
     * <p>The reach along the fan is {@code upperScale + (lowerScale - upperScale) * f +
     * midBulge * sin(pi*f)^midSharpness}, where {@code f} runs from 0 (first ray) to 1 (last ray).</p>
     *
     * <p>{@code hind} selects the rear particle profile (no haze), and {@code riseWeight} scales the
     * vertical drift of the wing's particles.</p>
     */
    private record Wing(int rays, double minAngleDeg, double maxAngleDeg, double span, double rootRadius,
                        double samples, double phaseBase,
                        double upperScale, double lowerScale, double midBulge, double midSharpness,
                        boolean hind, double riseWeight) {}

    /**
     * Fore reach by f: 1.15 at f=0, 0.6 at f=1, and 0.875+0.9=1.775 at f=0.5, so the middle rays
     * reach farthest. The rays fan from 45 to 120 degrees off vertical.
     */
    private static final Wing FORE_WING = new Wing(12, 45, 120, 2.5, 0.18, 2.4, 0.0, 1.15, 0.6, 0.9, 4, false, 1.0);
    /**
     * With no bulge, hind reach falls linearly from 1.0 to 0.8. Angles of 136 to 168 degrees point
     * the rays downward, and riseWeight 0.12 nearly flattens their vertical drift.
     */
    private static final Wing HIND_WING = new Wing(6, 136, 168, 1.6, 0.14, 1.5, 4.2, 1.0, 0.8, 0.0, 1, true, 0.12);

    private static final double WING_BACK_SHIFT = 0.25;

    // Wing roots: a fraction of the body height above the feet, shifted back along the facing.
    private static final double FORE_ROOT_HEIGHT_FRACTION = 0.80;
    private static final double HIND_ROOT_HEIGHT_FRACTION = 0.58;
    private static final double FORE_ROOT_BACK_OFFSET = 0.43;
    private static final double HIND_ROOT_BACK_OFFSET = 0.47;

    private static final float FLAME_CHANCE = 0.85f;     // flame per sample
    private static final float EMBER_CHANCE = 0.45f;     // ember per sample
    private static final float HAZE_CHANCE = 0.16f;      // haze per sample (fore wings only)
    private static final float STAR_CHANCE = 0.80f;      // star for samples near the root
    private static final double STAR_INNER_LIMIT = 0.16; // radial fraction below which stars may spawn
    private static final double STAR_BACK_OFFSET = 0.30; // stars sit slightly behind the sample

    // Per-ray pulse: gate = PULSE_FLOOR + 0.92 * sin(phase)^2 scales the per-ray sample count.
    private static final double PULSE_SPEED = 0.12;
    private static final double PULSE_FLOOR = 0.08;      // minimum gate
    private static final double PULSE_RAY_PHASE = 0.85;  // desyncs neighbouring rays
    private static final double PULSE_SIDE_PHASE = 1.9;  // desyncs left/right
    private static final int ROOT_PUFF = 3;              // flame particles at each wing root per tick
    // Radial clustering: samples are dense near the root and thin out toward the tip.
    private static final double RADIAL_BIAS = 1.8;
    private static final double RADIAL_FLOOR = 0.22;     // nearest fraction of the reach a sample can sit at
    private static final double JITTER_INNER = 0.055;    // position jitter near the root
    private static final double JITTER_OUTER = 0.30;     // position jitter at the tip
    private static final double OUTWARD_SPEED_MIN = 0.014;
    private static final double OUTWARD_SPEED_MAX = 0.042;
    private static final double VERTICAL_SPEED_MIN = 0.008;
    private static final double VERTICAL_SPEED_MAX = 0.028;

    // One-shot diagnostic, logged on the first emit after the game starts.
    private static boolean loggedFirstEmit = false;
    // Share of particles that use the crimson variants instead of the plain ones.
    private static final float CRIMSON_SHARE = 0.7f;

    private RadiantWingEffects() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // Every visible player with active wings trails them, not just the local player.
        for (AbstractClientPlayer player : level.players()) {
            if (RadiantWings.isActive(player)) {
                emit(level, player);
            }
        }
    }

    private static void emit(ClientLevel level, AbstractClientPlayer player) {
        // Horizontal-only facing basis so the wings don't pitch with the head.
        Vec3 lookDir = player.getViewVector(1.0f);
        Vec3 forward = new Vec3(lookDir.x, 0.0, lookDir.z);
        // Looking straight up or down leaves no horizontal facing, so nothing is emitted that
        // tick.
        if (forward.lengthSqr() < 1.0E-6) {
            return;
        }
        forward = forward.normalize();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 right = forward.cross(up);
        if (right.lengthSqr() < 1.0E-6) {
            return;
        }
        right = right.normalize();

        double baseY = player.getY();
        double bodyH = player.getBbHeight();
        // For a body height of 1.8, the fore root sits 1.44 above the feet and the hind root
        // 1.044. They are 0.43 and 0.47 blocks behind the player.
        Vec3 foreRoot = new Vec3(player.getX(), baseY + bodyH * FORE_ROOT_HEIGHT_FRACTION, player.getZ())
                .add(forward.scale(-FORE_ROOT_BACK_OFFSET));
        Vec3 hindRoot = new Vec3(player.getX(), baseY + bodyH * HIND_ROOT_HEIGHT_FRACTION, player.getZ())
                .add(forward.scale(-HIND_ROOT_BACK_OFFSET));

        RandomSource random = player.getRandom();
        // The pulse phase comes from game time, so it advances steadily from tick to tick rather
        // than at random.
        long gameTick = level.getGameTime();

        // This static flag is never reset, so the line is logged once per game run, not once per
        // world.
        if (!loggedFirstEmit) {
            loggedFirstEmit = true;
            FateKaleidLiner.LOGGER.info(
                    "[FKL-WINGS] first emit: player={} foreRoot=({}, {}, {}) hindRoot=({}, {}, {}) fore={}rays/{}span hind={}rays/{}span",
                    player.getName().getString(),
                    String.format("%.2f", foreRoot.x), String.format("%.2f", foreRoot.y), String.format("%.2f", foreRoot.z),
                    String.format("%.2f", hindRoot.x), String.format("%.2f", hindRoot.y), String.format("%.2f", hindRoot.z),
                    FORE_WING.rays(), FORE_WING.span(), HIND_WING.rays(), HIND_WING.span());
        }

        // Only side -1 and +1 run, giving left and right copies of both wings, four wings in all.
        for (int side = -1; side <= 1; side += 2) {
            emitWing(level, random, side, foreRoot, up, right, forward, gameTick, FORE_WING);
            emitWing(level, random, side, hindRoot, up, right, forward, gameTick, HIND_WING);
        }
    }

    /**
     * Spawns one wing: a fan of rays from {@code root}, each ray emitting a pulsing number of particles
     * along its length, plus a few flame particles at the root. The wing is mirrored per {@code side}
     * by negating the lateral offset.
     */
    private static void emitWing(ClientLevel level, RandomSource random, int side, Vec3 root,
                                 Vec3 up, Vec3 right, Vec3 forward, long gameTick, Wing wing) {
        for (int ray = 0; ray < wing.rays(); ray++) {
            // The single-ray guard avoids dividing by zero.
            double f = wing.rays() == 1 ? 0.0 : (double) ray / (wing.rays() - 1); // 0 = first ray, 1 = last
            double phi = Math.toRadians(wing.minAngleDeg() + (wing.maxAngleDeg() - wing.minAngleDeg()) * f);
            // phi is measured from up toward the side: 0 is straight up, 90 degrees is straight
            // sideways and 180 straight down. Negating side mirrors the wing.
            Vec3 dir = up.scale(Math.cos(phi)).add(right.scale(side * Math.sin(phi)));

            double phase = gameTick * PULSE_SPEED + ray * PULSE_RAY_PHASE + wing.phaseBase()
                    + (side > 0 ? PULSE_SIDE_PHASE : 0.0);
            double wave = Math.sin(phase);
            // gate ranges from 0.08 to 1.0. For the fore wing (samples 2.4) the rate swings
            // between 0.192 and 2.4.
            double gate = PULSE_FLOOR + 0.92 * wave * wave;
            double rate = gate * wing.samples();
            int n = (int) rate;
            // The fractional part of the rate becomes the chance of one extra sample.
            if (random.nextDouble() < (rate - n)) {
                // A rate of 2.3 gives 2 samples plus a 30% chance of a third, so the average
                // equals the rate.
                n++;
            }

            for (int i = 0; i < n; i++) {
                // Raising a uniform value to 1.8 pushes samples toward the root. The median radial
                // is 0.5^1.8, about 0.29.
                double radial = Math.pow(random.nextDouble(), RADIAL_BIAS);
                double scale = wing.upperScale() + (wing.lowerScale() - wing.upperScale()) * f
                        + wing.midBulge() * Math.pow(Math.sin(Math.PI * f), wing.midSharpness());
                // Samples sit between 22% and 100% of the scaled reach. Example: at the fore
                // middle ray the tip is 0.18 + 2.5 * 1.775, about 4.62 blocks from the root.
                double radius = wing.rootRadius() + wing.span() * scale * (RADIAL_FLOOR + 0.78 * radial);
                // Jitter grows from 0.055 at the root to 0.055+0.245 = 0.30 at the tip, matching
                // JITTER_INNER and JITTER_OUTER.
                double spread = JITTER_INNER + 0.245 * radial;
                Vec3 position = jitter(root.add(dir.scale(radius)), random, spread);
                Vec3 velocity = dir.scale(lerp(random, OUTWARD_SPEED_MIN, OUTWARD_SPEED_MAX))
                        .add(up.scale(verticalSpeed(random) * wing.riseWeight()));
                spawn(level, random, position, velocity, wing.hind());
                // radial <= 0.16 holds when the uniform draw is below about 0.36. With the 0.8
                // chance, roughly 29% of samples add a star.
                if (radial <= STAR_INNER_LIMIT && random.nextFloat() < STAR_CHANCE) {
                    // Stars are pushed back along the facing and drift at 35% of the sample's
                    // speed.
                    Vec3 starPosition = position.add(forward.scale(-STAR_BACK_OFFSET));
                    add(level, ModParticles.RADIANT_WING_STAR.get(), starPosition,
                            velocity.scale(0.35));
                }
            }
        }

        for (int p = 0; p < ROOT_PUFF; p++) {
            // Root flames sit sideways between the root and rootRadius out on this wing's side.
            Vec3 position = jitter(root.add(right.scale(side * wing.rootRadius() * random.nextDouble())),
                    random, JITTER_INNER);
            Vec3 velocity = up.scale(verticalSpeed(random));
            add(level, flameType(wing.hind(), random.nextFloat() < CRIMSON_SHARE), position, velocity);
        }
    }

    private static void spawn(ClientLevel level, RandomSource random, Vec3 position, Vec3 velocity,
                              boolean hind) {
        // Drawn once per sample, so the flame, ember and haze of one sample share a variant.
        boolean crimson = random.nextFloat() < CRIMSON_SHARE;
        // The hind profile matches the fore profile except that it never spawns haze.
        if (hind) {
            if (random.nextFloat() < FLAME_CHANCE) {
                add(level, flameType(true, crimson), position, velocity);
            }
            if (random.nextFloat() < EMBER_CHANCE) {
                // Embers travel 1.6 times faster than the flame from the same sample.
                add(level, emberType(crimson), position, velocity.scale(1.6));
            }
            return;
        }
        if (random.nextFloat() < FLAME_CHANCE) {
            add(level, flameType(false, crimson), position, velocity);
        }
        if (random.nextFloat() < EMBER_CHANCE) {
            add(level, emberType(crimson), position, velocity.scale(1.6));
        }
        if (random.nextFloat() < HAZE_CHANCE) {
            // Haze drifts at a quarter of the sample speed.
            add(level, hazeType(crimson), position, velocity.scale(0.25));
        }
    }

    /** Picks the wing flame variant for the fore or hind wings. */
    private static ParticleOptions flameType(boolean hind, boolean crimson) {
        if (hind) {
            return crimson ? ModParticles.RADIANT_WING_HIND_CRIMSON.get()
                : ModParticles.RADIANT_WING_HIND.get();
        }
        return crimson ? ModParticles.RADIANT_WING_FLAME_CRIMSON.get()
            : ModParticles.RADIANT_WING_FLAME.get();
    }

    private static ParticleOptions emberType(boolean crimson) {
        return crimson ? ModParticles.RADIANT_WING_EMBER_CRIMSON.get()
            : ModParticles.RADIANT_WING_EMBER.get();
    }

    private static ParticleOptions hazeType(boolean crimson) {
        return crimson ? ModParticles.RADIANT_WING_HAZE_CRIMSON.get()
            : ModParticles.RADIANT_WING_HAZE.get();
    }

    private static void add(ClientLevel level, ParticleOptions type, Vec3 pos, Vec3 vel) {
        level.addParticle(type, pos.x, pos.y, pos.z, vel.x, vel.y, vel.z);
    }

    private static Vec3 jitter(Vec3 v, RandomSource random, double amount) {
        // Offsets are uniform in a cube of edge amount centred on v, at most amount/2 per axis.
        return v.add((random.nextDouble() - 0.5) * amount,
            (random.nextDouble() - 0.5) * amount,
            (random.nextDouble() - 0.5) * amount);
    }

    private static double verticalSpeed(RandomSource random) {
        double mag = lerp(random, VERTICAL_SPEED_MIN, VERTICAL_SPEED_MAX);
        // Magnitude is 0.008 to 0.028, with an equal chance of rising or sinking.
        return random.nextBoolean() ? mag : -mag;
    }

    private static double lerp(RandomSource random, double min, double max) {
        // Uniform in [min, max), because nextDouble never returns 1.
        return min + random.nextDouble() * (max - min);
    }
}
