/*
 * Generates procedural geometry for the heart-stealing effect and pushes every surface to a Sink
 * as groups of four vertices. arm, hand, charge and burst each build centerline point arrays and
 * pass them to tube, which sweeps a polygonal cross-section along the line with a linearly tapered
 * radius. Motion depends only on the age and time arguments and a seed, with no stored state, so
 * the same inputs always give the same mesh. The reduced flag lowers segment, swirl and ribbon
 * counts.
 */
package com.bratebex.fatekaleidliner.assassinheart;

import net.minecraft.world.phys.Vec3;

/** Builds the arm, hand and effect tubes as quads handed to a vertex sink. */
public final class HeartMesh {
    @FunctionalInterface
    public interface Sink { void vertex(Vec3 p, int r, int g, int b, int a, boolean emissive); }
    private static final Vec3 UP = new Vec3(0, 1, 0);

    private HeartMesh() {}

    /**
     * Clamped smoothstep: 0.5 gives 0.5, and 0.25 gives 0.15625.
     */
    public static double smooth(double t) { t = Math.clamp(t, 0, 1); return t * t * (3 - 2 * t); }
    /**
     * Rises from 0 to 1 over EXTEND ticks, holds at 1 through CONTACT, then falls to 0 over the
     * next 12 ticks. For example, 6 ticks after CONTACT gives 1 - smooth(0.5) = 0.5.
     */
    public static double reach(double age) { return age < HeartRules.EXTEND ? smooth(age / HeartRules.EXTEND) : age <= HeartRules.CONTACT ? 1 : 1 - smooth((age - HeartRules.CONTACT) / 12); }
    /**
     * Falls back to +X when forward is near vertical, because the cross product with UP then
     * nearly vanishes and cannot be normalized.
     */
    public static Vec3 side(Vec3 forward) { Vec3 v = forward.cross(UP); return v.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : v.normalize(); }

    /**
     * The envelope sin²(πu) is zero at u = 0 and u = 1, so both endpoints lie exactly on from and
     * to. The bend is 0.17 per block and hits its cap of 3 at about 17.6 blocks. time shifts the
     * two sine phases to animate the wave.
     */
    public static Vec3 curve(Vec3 from, Vec3 to, double u, double time, double seed) {
        Vec3 axis = to.subtract(from).normalize();
        Vec3 side = side(axis), up = side.cross(axis).normalize();
        double distance = from.distanceTo(to), envelope = Math.pow(Math.sin(Math.PI * u), 2);
        double bend = Math.min(3.0, distance * .17) * envelope;
        return from.lerp(to, u)
                .add(side.scale(bend * Math.sin(u * 7.6 - time * .11 + seed)))
                .add(up.scale(bend * .7 * Math.sin(u * 5.4 + time * .08 + seed * .3)));
    }

    public static void arm(Sink s, Vec3 from, Vec3 to, double age, double seed, boolean reduced) {
        double reach = reach(age); if (reach <= .001) return;
        int segments = reduced ? 36 : 64;
        // The hand shrinks when the target is closer than 2.2 blocks, so a distance of 1.1 gives
        // 0.5. The wrist then stops 1.05 × handScale short of the target so the fingers reach it.
        double handScale = Math.min(1, from.distanceTo(to) / 2.2);
        Vec3 wristTarget = to.subtract(to.subtract(from).normalize().scale(1.05 * handScale));
        Vec3[] line = new Vec3[segments + 1];
        // Points only span the reach fraction of the path, so the arm grows out from the from
        // point as reach rises.
        for (int i = 0; i <= segments; i++) line[i] = curve(from, wristTarget, reach * i / segments, age, seed);
        tube(s, line, .13, .18, 1, false, 10);
        tube(s, line, .24, .26, .10, true, 8); // faint outer glow

        for (int strand = 0; strand < 3; strand++) {
            Vec3[] vein = new Vec3[segments + 1];
            for (int i = 0; i <= segments; i++) {
                // Central-difference tangent, clamped to one-sided differences at both ends.
                Vec3 axis = line[Math.min(segments, i + 1)].subtract(line[Math.max(0, i - 1)]).normalize();
                Vec3 right = side(axis), up = right.cross(axis).normalize();
                // The three strands start 120° apart, twist along the arm and rotate as age
                // advances.
                double a = i * .46 + strand * Math.PI * 2 / 3 - age * .13;
                vein[i] = line[i].add(right.scale(Math.cos(a) * .145)).add(up.scale(Math.sin(a) * .145));
            }
            tube(s, vein, .014, .008, .65, true, 4);
        }

        // Uses the last two points for direction; segments is at least 36, so index segments - 1
        // always exists.
        Vec3 tip = line[segments], forward = tip.subtract(line[segments - 1]).normalize();
        // Grip stays 0 until EXTEND, then closes over the following 4 ticks.
        hand(s, tip, forward, age >= HeartRules.EXTEND ? smooth((age - HeartRules.EXTEND) / 4) : 0, handScale);
        if (!reduced) for (int ribbon = 0; ribbon < 3; ribbon++) {
            Vec3[] trail = new Vec3[33];
            for (int i = 0; i < trail.length; i++) {
                double u = reach * i / (trail.length - 1);
                // Each ribbon lags the arm by 2 + 1.5 × ribbon ticks and bows upward by sin(uπ),
                // so it is flat at both ends.
                trail[i] = curve(from, wristTarget, u, age - 2.0 - ribbon * 1.5, seed).add(0, Math.sin(u * Math.PI) * (.10 + ribbon * .08), 0);
            }
            tube(s, trail, .045, .008, .20 - ribbon * .04, true, 4);
        }
    }

    /**
     * Four fingers are spread across the right axis at offsets of -1.5 to 1.5 times 0.16 × scale.
     * Grip 0 leaves the hand open, while grip 1 shortens the fingers by half and curls them
     * downward. The two outer fingers are shorter than the inner ones.
     */
    public static void hand(Sink s, Vec3 wrist, Vec3 forward, double grip, double scale) {
        Vec3 right = side(forward), up = right.cross(forward).normalize();
        Vec3 palm = wrist.add(forward.scale(.30 * scale));
        for (int finger = 0; finger < 4; finger++) {
            double x = (finger - 1.5) * .160 * scale;
            Vec3 base = palm.add(right.scale(x));
            Vec3 knuckle = base.add(forward.scale(.28 * scale));
            // Palm bone running from near the wrist, through the finger base, to the knuckle.
            tube(s, new Vec3[]{wrist.add(right.scale(x * .5)), base, knuckle}, .105 * scale, .090 * scale, 1, false, 8);
            double length = (finger == 0 || finger == 3 ? .68 : .85) * scale;
            Vec3[] joint = new Vec3[13];
            for (int i = 0; i < joint.length; i++) {
                double t = i / 12.0;
                joint[i] = knuckle.add(forward.scale(length * t * (1 - grip * .50)))
                        .add(right.scale((finger - 1.5) * .13 * Math.sin(t * Math.PI * .65) * (1 - grip) * scale))
                        .add(up.scale((-.12 * Math.sin(t * Math.PI) - grip * .5 * t * t) * scale));
            }
            tube(s, joint, .085 * scale, .008 * scale, 1, false, 8); // finger
            tube(s, joint, .098 * scale, .010 * scale, .22, true, 6); // finger glow
        }
        Vec3[] thumb = new Vec3[13];
        for (int i = 0; i < thumb.length; i++) {
            double t = i / 12.0;
            // The thumb sits on the negative right side and swings in by half as much as the
            // fingers when gripping.
            thumb[i] = palm.add(right.scale((-.24 - .38 * Math.sin(t * 1.8) * (1 - grip * .5)) * scale))
                    .add(forward.scale(t * .48 * scale))
                    .add(up.scale((-.12 - grip * .4 * t * t) * scale));
        }
        tube(s, thumb, .11 * scale, .012 * scale, 1, false, 8);
    }

    /**
     * The swirls shrink by up to 35% as progress reaches 1, and the ring switches to its bright
     * alpha only above 0.99.
     */
    public static void charge(Sink s, Vec3 origin, Vec3 direction, double progress, double time, boolean reduced) {
        Vec3 right = side(direction), up = right.cross(direction).normalize();
        int count = reduced ? 2 : 4;
        for (int k = 0; k < count; k++) {
            Vec3[] swirl = new Vec3[33];
            for (int i = 0; i < swirl.length; i++) {
                double t = i / 32.0, a = t * 5.4 + time * .16 + k * Math.PI / 2;
                double radius = (.10 + .33 * t) * (1 - .35 * progress);
                swirl[i] = origin.add(right.scale(Math.cos(a) * radius)).add(up.scale(Math.sin(a) * radius))
                        .add(direction.scale((t - .5) * .6));
            }
            tube(s, swirl, .018, .003, .28 + progress * .45, true, 4);
        }
        ring(s, origin, direction, .20 + .05 * Math.sin(time * .5), .016, progress > .99 ? .85 : .25, true);
    }

    public static void burst(Sink s, Vec3 center, Vec3 normal, double age, boolean crush) {
        // t runs from 0 to 1 over 16 ticks for a crush and 12 otherwise, and fade falls as t
        // rises.
        double t = Math.clamp(age / (crush ? 16 : 12), 0, 1), fade = 1 - t;
        ring(s, center, normal, .12 + t * (crush ? 2.1 : 1.3), .05 * fade, fade, true);
        ring(s, center, normal, .08 + t * (crush ? 1.4 : .9), .023 * fade, fade * .8, true);
        Vec3 right = side(normal), up = right.cross(normal).normalize();
        for (int k = 0; k < (crush ? 26 : 16); k++) {
            // 2.39996 rad is the golden angle, which spreads the spikes evenly around the ring. k
            // % 5 varies how far each spike travels.
            double a = k * 2.39996, radius = .2 + t * (.8 + (k % 5) * .2);
            // k % 3 tilts each spike along the normal by -0.2, 0 or 0.2.
            Vec3 dir = right.scale(Math.cos(a)).add(up.scale(Math.sin(a))).add(normal.scale(((k % 3) - 1) * .2));
            Vec3 p = center.add(dir.scale(radius));
            tube(s, new Vec3[]{p, p.add(dir.scale(.12 + .35 * fade))}, .022 * fade, 0, fade, true, 4);
        }
    }

    private static void ring(Sink s, Vec3 center, Vec3 axis, double radius, double width, double alpha, boolean glow) {
        Vec3 right = side(axis), up = right.cross(axis).normalize();
        // 65 points, with the last equal to the first, so the loop closes with no gap.
        Vec3[] line = new Vec3[65];
        for (int i = 0; i <= 64; i++) {
            double a = i * Math.PI * 2 / 64;
            line[i] = center.add(right.scale(Math.cos(a) * radius)).add(up.scale(Math.sin(a) * radius));
        }
        tube(s, line, width, width, alpha, glow, 4);
    }

    /**
     * Skips lines with fewer than two points or zero alpha. Each point gets a frame from its
     * central tangent, and each segment-and-side pair emits one quad.
     */
    private static void tube(Sink s, Vec3[] line, double r0, double r1, double alpha, boolean glow, int sides) {
        if (alpha <= 0 || line.length < 2) return;
        Vec3[] rights = new Vec3[line.length], ups = new Vec3[line.length];
        for (int i = 0; i < line.length; i++) {
            Vec3 tangent = line[Math.min(line.length - 1, i + 1)].subtract(line[Math.max(0, i - 1)]).normalize();
            rights[i] = side(tangent);
            ups[i] = rights[i].cross(tangent).normalize();
        }
        for (int i = 0; i < line.length - 1; i++) for (int j = 0; j < sides; j++) {
            Vec3 right = rights[i], up = ups[i];
            // The radius is interpolated from r0 at the first point to r1 at the last. For
            // example, with 65 points, r0 = .13 and r1 = .18, segment 32 starts at .13 + .05 ×
            // 32/64 = .155.
            double ra = r0 + (r1 - r0) * i / (line.length - 1);
            double rb = r0 + (r1 - r0) * (i + 1) / (line.length - 1);
            double a = j * Math.PI * 2 / sides, b = (j + 1) * Math.PI * 2 / sides;
            Vec3 n0 = right.scale(Math.cos(a)).add(up.scale(Math.sin(a)));
            Vec3 n1 = right.scale(Math.cos(b)).add(up.scale(Math.sin(b)));
            Vec3 m0 = rights[i + 1].scale(Math.cos(a)).add(ups[i + 1].scale(Math.sin(a)));
            Vec3 m1 = rights[i + 1].scale(Math.cos(b)).add(ups[i + 1].scale(Math.sin(b)));
            // Faces turned toward the fixed light direction get shade up to 1, while faces turned
            // away keep the floor of .18.
            double shade = .18 + .82 * Math.max(0, n0.dot(new Vec3(.20, .80, .40).normalize()));
            // Glow tubes use one fixed color; solid tubes scale their channels by shade. alpha is
            // clamped to 0..1 before it is scaled to 255.
            int red = glow ? 255 : (int) (38 + 150 * shade), green = glow ? 9 : (int) (2 + 6 * shade), blue = glow ? 29 : (int) (9 + 15 * shade), opacity = (int) (255 * Math.clamp(alpha, 0, 1));
            s.vertex(line[i].add(n0.scale(ra)), red, green, blue, opacity, glow);
            s.vertex(line[i + 1].add(m0.scale(rb)), red, green, blue, opacity, glow);
            s.vertex(line[i + 1].add(m1.scale(rb)), red, green, blue, opacity, glow);
            s.vertex(line[i].add(n1.scale(ra)), red, green, blue, opacity, glow);
        }
    }
}
