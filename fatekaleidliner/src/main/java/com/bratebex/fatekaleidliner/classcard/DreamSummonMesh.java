/*
 * Builds the whole summon effect as four-corner quads pushed into a caller-supplied Sink, driven
 * by one animation frame's progress and elapsed seconds. emit draws a ground plane, a rising ring
 * (plus a faint second ring unless detail is reduced), clouds, ribbon strands and shards, then
 * hands off to veil. Every piece ends in quad, which tags its four vertices with UVs, a mode, a
 * seed and an alpha; plane and billboard drop pieces whose alpha is 0.001 or less, while ribbon
 * segments call quad directly and are never dropped. Billboards are sized along the camera's right
 * and up vectors so they face the viewer.
 */
package com.bratebex.fatekaleidliner.classcard;

import net.minecraft.world.phys.Vec3;

/**
 * Builds the complete dream-summon world effect as one source of truth.
 *
 * <p>Emits ground planes, a rising ring, clouds, ribbons, shards and the veil as quads.
 * In first person the clouds, ribbons, shards and veil are faded so the effect does not
 * block the view; reduced detail lowers the number of pieces.</p>
 */
public final class DreamSummonMesh {
    /**
     * Half-width of the ground plane once fully grown; at the start of the growth window emit uses
     * 0.42 of it, about 1.03.
     */
    public static final double RADIUS = 2.45;
    private static final double TAU = Math.PI * 2.0;

    private DreamSummonMesh() {
    }

    public static void emit(final Sink sink,
                            final DreamSummonAnimation.Frame frame,
                            final Vec3 camera,
                            final Vec3 right,
                            final Vec3 up,
                            final boolean firstPerson,
                            final boolean reducedDetail) {
        final double p = frame.progress();
        final double t = frame.seconds();
        // appear, gather and radius are weights from DreamSummonAnimation.range over the given
        // progress windows; with a range of 1 the radius is the full 2.45.
        final double appear = DreamSummonAnimation.range(p, 0.00, 0.12);
        final double gather = DreamSummonAnimation.range(p, 0.66, 1.00);
        final double radius = RADIUS * (0.42 + 0.58 * DreamSummonAnimation.range(p, 0.00, 0.25));

        plane(sink, 0.045, radius, 0, 1.0);
        final double rise = DreamSummonAnimation.range(p, 0.30, 0.94);
        final double riseAlpha = DreamSummonAnimation.range(p, 0.22, 0.35);
        // The ring narrows mid-rise: at rise 0.5 sin is 1, giving 0.78 of radius, while at rise 0
        // or 1 it is 0.94 of radius. Its height climbs from 0.09 to 2.64.
        final double ringRadius = radius * (0.94 - 0.16 * Math.sin(rise * Math.PI));
        plane(sink, 0.090 + 2.55 * rise, ringRadius, 4, riseAlpha * 0.90);
        if (!reducedDetail) {
            // A halo sitting 0.035 lower and 2.5% wider, at about a quarter of the main ring's
            // alpha.
            plane(sink, 0.055 + 2.55 * rise, ringRadius * 1.025, 4, riseAlpha * 0.21);
        }

        final int clouds = reducedDetail ? 8 : 16;
        for (int i = 0; i < clouds; i++) {
            final double phase = i * 0.61803398875;
            // life wraps into [0, 1) so each cloud loops forever; sin(life * PI) fades it in and
            // out at the ends of each loop.
            final double life = fract(phase + t * (0.19 + (i % 3) * 0.025));
            final double a = TAU * phase + t * (i % 2 == 0 ? 0.33 : -0.27);
            // gather pulls the whole cloud ring up to 0.42 closer to the centre.
            final double r = 1.50 + 0.42 * Math.sin(i * 3.71 + life * 4.0) - gather * 0.42;
            final Vec3 pos = new Vec3(Math.cos(a) * r, 0.13 + life * (1.05 + p * 0.90),
                    Math.sin(a) * r);
            final double size = 0.46 + life * 0.31 + p * 0.10;
            double alpha = appear * Math.sin(life * Math.PI) * (0.64 + p * 0.18);
            if (firstPerson) {
                // In first person, clouds near the camera fade out and are kept at about half
                // strength at most.
                alpha *= 0.52 * DreamSummonAnimation.range(pos.distanceTo(camera), 0.48, 1.10);
            }
            // Masking with 255 keeps the seed in 0..255; for example i = 6 gives 282 & 255 = 26.
            billboard(sink, pos, right.scale(size), up.scale(size * 1.15), 1, i * 47 & 255, alpha);
        }

        final int ribbons = reducedDetail ? 3 : 5;
        final int segments = reducedDetail ? 24 : 38;
        for (int strand = 0; strand < ribbons; strand++) {
            for (int j = 0; j < segments; j++) {
                // a and b are the fractions along the strand at each end of segment j, so
                // neighbouring segments share an edge and the ribbon stays unbroken.
                final double a = (double) j / segments;
                final double b = (j + 1.0) / segments;
                final Vec3 pa = strand(strand, a, t, p, gather);
                final Vec3 pb = strand(strand, b, t, p, gather);
                // The half-width points outward from the centre with a small upward tilt; taper is
                // 0 at both ends, so each ribbon narrows to a point.
                final Vec3 wa = new Vec3(pa.x, 0.12, pa.z).normalize()
                        .scale((0.09 + 0.13 * p) * taper(a));
                final Vec3 wb = new Vec3(pb.x, 0.12, pb.z).normalize()
                        .scale((0.09 + 0.13 * p) * taper(b));
                final double alpha = appear * (0.68 + gather * 0.20) * (firstPerson ? 0.42 : 1.0);
                // u runs across the ribbon's width and v along its length.
                quad(sink, pa.subtract(wa), pa.add(wa), pb.add(wb), pb.subtract(wb),
                        0.0, a, 1.0, b, 2, strand * 47, alpha);
            }
        }

        final int shards = reducedDetail ? 16 : 32;
        for (int i = 0; i < shards; i++) {
            final double life = fract(i * 0.754877666 + t * (0.24 + 0.11 * p));
            final double angle = i * 2.39996323 - t * (0.44 + 0.46 * p);
            // Over one life a shard's radius shrinks from 2.30 to about 0.76 (2.30 * 0.33) while
            // it rises, so shards spiral inward; gather pulls them in another 0.35.
            final double r = 2.30 * (1.0 - life * 0.67) - gather * 0.35;
            final Vec3 pos = new Vec3(Math.cos(angle) * r, 0.12 + life * (1.50 + p),
                    Math.sin(angle) * r);
            // Width ranges from 0.022 to 0.046, and the height is 2.7 times the width, which makes
            // thin slivers.
            final double size = 0.022 + 0.024 * fract(i * 0.4523);
            final double alpha = appear * Math.sin(life * Math.PI)
                    * (firstPerson ? 0.45 : 0.85);
            billboard(sink, pos, right.scale(size), up.scale(size * 2.7), 3,
                    i * 53 & 255, alpha);
        }

        veil(sink, frame, camera, right, up, firstPerson, reducedDetail);
    }

    private static void veil(final Sink sink,
                             final DreamSummonAnimation.Frame f,
                             final Vec3 camera,
                             final Vec3 right,
                             final Vec3 up,
                             final boolean firstPerson,
                             final boolean reducedDetail) {
        if (f.veil() <= 0.001) {
            return;
        }
        final double spread = f.disperse();
        final double time = f.seconds();

        if (!firstPerson) {
            // stacked billboards on the camera side of the player form the veil
            final Vec3 front = camera.subtract(new Vec3(0, 1.05, 0)).normalize().scale(1.05);
            for (int j = 0; j < 3; j++) {
                final Vec3 p = new Vec3(0, 0.38 + j * 0.70, 0).add(front);
                // Dispersal shrinks width by up to 55% and height by up to 30%; at spread 1 the
                // width is 1.18 * 0.45 ≈ 0.53.
                final double size = 1.18 * (1.0 - spread * 0.55);
                billboard(sink, p, right.scale(size), up.scale(0.88 * (1.0 - spread * 0.30)),
                        5, j * 79, f.veil());
            }
        }

        final int count = reducedDetail ? 12 : 24;
        for (int i = 0; i < count; i++) {
            final double angle = i * 2.39996323 + time * (i % 2 == 0 ? 0.65 : -0.49);
            // layer cycles 0, 0.2 … 1.0 with i, spreading pieces from height 0.16 to 2.03 before
            // dispersal lifts them further.
            final double layer = (i % 6) / 5.0;
            final double r = 0.68 + 0.12 * Math.sin(time * 3.0 + i) + spread * (1.0 + layer * 0.35);
            final Vec3 pos = new Vec3(Math.cos(angle) * r, 0.16 + layer * 1.87 + spread * (0.20 + layer * 0.38),
                    Math.sin(angle) * r);
            final double size = (0.50 + 0.12 * Math.sin(i * 1.71 + time)) * (1.0 + spread * 0.5);
            double alpha = f.veil() * 0.88;
            if (firstPerson) {
                alpha *= 0.22 * DreamSummonAnimation.range(pos.distanceTo(camera), 0.65, 1.35);
            }
            // In first person the veil pieces reuse the cloud mode 1; otherwise they use mode 5,
            // like the stacked veil.
            billboard(sink, pos, right.scale(size), up.scale(size * 1.08), firstPerson ? 1 : 5,
                    i * 43 & 255, alpha);
        }
    }

    private static Vec3 strand(final int strand, final double f, final double time,
                               final double p, final double gather) {
        // Strands are spaced TAU/5 apart; with reduced detail only strands 0 to 2 are drawn, so
        // part of the circle stays empty.
        final double a = strand * TAU / 5.0 + f * (3.3 + p) - time * (0.8 + p * 0.4);
        final double r = 1.20 - 0.37 * f - 0.18 * gather + 0.11 * Math.sin(f * 10.0 + strand);
        return new Vec3(Math.cos(a) * r, 0.06 + f * (0.60 + 2.15 * p), Math.sin(a) * r);
    }

    private static double taper(final double f) {
        // taper(0) and taper(1) are 0 and taper(0.5) is 1; the 0.65 exponent keeps the middle
        // wider than a plain sine would.
        return Math.pow(Math.sin(Math.PI * f), 0.65);
    }

    private static double fract(final double x) {
        // The result is always in [0, 1), even for negatives: -0.3 gives 0.7.
        return x - Math.floor(x);
    }

    private static void plane(final Sink s, final double y, final double radius,
                              final int mode, final double alpha) {
        if (alpha <= 0.001) return;
        // A horizontal square with side 2 * radius at height y, mapped to the full 0..1 UV range.
        quad(s, new Vec3(-radius, y, -radius), new Vec3(radius, y, -radius),
                new Vec3(radius, y, radius), new Vec3(-radius, y, radius),
                0.0, 0.0, 1.0, 1.0, mode, 0, alpha);
    }

    private static void billboard(final Sink s, final Vec3 p, final Vec3 right, final Vec3 up,
                                  final int mode, final int seed, final double alpha) {
        if (alpha <= 0.001) return;
        // right and up are half-extents, so the corners are p ± right ± up.
        quad(s, p.subtract(right).subtract(up), p.add(right).subtract(up),
                p.add(right).add(up), p.subtract(right).add(up),
                0.0, 0.0, 1.0, 1.0, mode, seed, alpha);
    }

    private static void quad(final Sink s, final Vec3 a, final Vec3 b, final Vec3 c, final Vec3 d,
                             final double u0, final double v0, final double u1, final double v1,
                             final int mode, final int seed, final double alpha) {
        // The corner order a, b, c, d with UVs (u0,v0), (u1,v0), (u1,v1), (u0,v1) matches the
        // QUADS mode of the render type.
        s.vertex(a, (float) u0, (float) v0, mode, seed, alpha);
        s.vertex(b, (float) u1, (float) v0, mode, seed, alpha);
        s.vertex(c, (float) u1, (float) v1, mode, seed, alpha);
        s.vertex(d, (float) u0, (float) v1, mode, seed, alpha);
    }

    @FunctionalInterface
    public interface Sink {
        /**
         * Receives one vertex per call; each four consecutive calls make up one quad.
         */
        void vertex(Vec3 pos, float u, float v, int mode, int seed, double alpha);
    }
}
