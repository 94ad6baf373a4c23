/*
 * Models a beam that starts just ahead of and below a player's eye, bends up onto the eye's look
 * line over the first NECK units, then runs straight. The radius functions give its width at any
 * distance along it, and center maps that distance to a world point. Slice turns a stretch of the
 * path into a solid between two cross-section rings. trace sweeps these slices forward against
 * block collision shapes to find where the beam first touches blocks. nearest and boundVisual work
 * from the same bent center line: one finds the closest center-line point to a position, the other
 * clamps points into the cross-section.
 */
package com.bratebex.fatekaleidliner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record CannonBeamPath(Vec3 origin, Vec3 eye, Vec3 direction, double length) {
    public static final double RANGE = 120.0;
    public static final double FORWARD = 1.2;
    /**
     * Usable length once the FORWARD offset of the start is taken off RANGE: 120 − 1.2 = 118.8.
     */
    public static final double MAX_LENGTH = RANGE - FORWARD;
    /**
     * Distance over which center blends from the lowered origin onto the eye line.
     */
    public static final double NECK = 12;
    public static final double OUTER_SCALE = 2.25;
    public static final double CORE_SCALE = 0.648;
    public static final int SIDES = 24;
    public static final double STEP = 1.0;

    /**
     * Origin sits FORWARD ahead of the eye and is lowered by the smaller of 0.5 and eye height
     * minus 0.25; an eye height of 1.62 gives a drop of 0.5, and an eye height of 0.5 gives 0.25.
     */
    public static CannonBeamPath from(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 direction = player.getLookAngle().normalize();
        Vec3 origin = eye.add(direction.scale(FORWARD))
            .add(0, -Math.min(0.5, player.getEyeHeight() - 0.25), 0);
        return new CannonBeamPath(origin, eye, direction, MAX_LENGTH);
    }

    public CannonBeamPath limited(double value) {
        // The new length never exceeds the current one and never goes below zero, so limited(200)
        // on a full path keeps 118.8 and limited(-3) gives 0.
        return new CannonBeamPath(origin, eye, direction, Math.max(0, Math.min(length, value)));
    }

    public static double smooth(double x) {
        // Clamped smoothstep: 0 for x ≤ 0, 1 for x ≥ 1, and 0.5 at x = 0.5.
        x = Math.max(0, Math.min(1, x)); return x * x * (3 - 2 * x);
    }

    public static double baseRadius(double along) {
        // Grows linearly from 0.09 at along 0 to 2.0 at along 12, then stays at 2.0.
        return (0.18 + 3.82 * Math.max(0, Math.min(1, along / 12))) * 0.5;
    }

    public static double radius(double along) {
        // Linearly interpolates rawRadius between whole-unit samples, with the last interval
        // ending at MAX_LENGTH; e.g. along 118.4 gives a = 118, b = 118.8, q = 0.5, and from along
        // 119 on b ≤ a, so the radius is 0.
        double a = Math.floor(Math.max(0, along)), b = Math.min(MAX_LENGTH, a + 1);
        if (b <= a) return 0;
        double q = (along - a) / (b - a);
        return rawRadius(a) * (1 - q) + rawRadius(b) * q;
    }
    private static double rawRadius(double along) {
        // Full radius past the neck is 2.0 × 2.25 = 4.5; the smoothstep tapers it to zero over the
        // last 3 units before MAX_LENGTH, a fixed end that does not follow a limited path's
        // length.
        return baseRadius(along) * OUTER_SCALE * smooth((MAX_LENGTH - along) / 3.0);
    }

    public static double coreRadius(double along) {
        double axial = along + FORWARD;
        // The core is 0.648 of the base radius, which is 1.296 past the neck, capped by
        // sqrt(RANGE² − (along + FORWARD)²), which closes to zero at along = MAX_LENGTH.
        return Math.min(baseRadius(along) * CORE_SCALE,
            Math.sqrt(Math.max(0, RANGE * RANGE - axial * axial)));
    }

    public static double neckBlend(double along) {
        // Piecewise linear between whole-unit samples of smooth(along / NECK): 0 at the start and
        // 1 from along 12 on. The straight pieces are what let alongAtProjection invert it exactly
        // within each unit.
        double a = Math.floor(Math.max(0, along)), q = along - a;
        return smooth(a / NECK) * (1 - q) + smooth((a + 1) / NECK) * q;
    }

    // Inverts the bent neck section: maps a projection onto the beam axis back to a distance along the path.
    public static double alongAtProjection(double projection, double correctionProjection) {
        // Past the neck the blend is 1, so projection = along + correctionProjection; with
        // correctionProjection 0.5, projection 20 gives along 19.5.
        if (projection >= NECK + correctionProjection) return projection - correctionProjection;
        for (int i = 0; i < NECK; i++) {
            double a = neckBlend(i), b = neckBlend(i + 1);
            // Within unit i the blend is a + (b − a)(along − i), so with c the correction
            // projection, projection = along(1 + c(b − a)) + c(a − i(b − a)); once the projection
            // falls before unit i's end, this line is solved for along.
            if (projection <= i + 1 + correctionProjection * b)
                return (projection - correctionProjection * (a - i * (b - a)))
                    / (1 + correctionProjection * (b - a));
        }
        return projection - correctionProjection;
    }

    public Vec3 center(double along) {
        // correction is the offset from origin back to the point FORWARD ahead of the eye; once
        // neckBlend reaches 1, center lies on the eye's look line.
        Vec3 correction = eye.add(direction.scale(FORWARD)).subtract(origin);
        return origin.add(direction.scale(along)).add(correction.scale(neckBlend(along)));
    }

    // Clamps a point into the polygonal beam cross-section at its position along the path.
    public static Vec3 boundVisual(Vec3 point, Vec3 relativeOrigin, Vec3 direction, Vec3 correction, Vec3 viewOffset, Vec3 right, Vec3 up, double length) {
        // Projection and bend are measured from relativeOrigin shifted by viewOffset, matching the
        // center formula below, so alongAtProjection inverts exactly that center line.
        double projection = point.subtract(relativeOrigin).subtract(viewOffset).dot(direction);
        double bend = correction.subtract(viewOffset).dot(direction);
        // Clamping to [0, length] moves points beyond either end onto the end cross-sections.
        double along = Math.max(0, Math.min(length, alongAtProjection(projection, bend)));
        double blend = neckBlend(along);
        Vec3 center = relativeOrigin.add(direction.scale(along)).add(correction.scale(blend)).add(viewOffset.scale(1 - blend));
        Vec3 delta = point.subtract(center);
        // x and y are coordinates in the right/up plane, and only these are kept, so the result
        // lies in the cross-section plane through center.
        double x = delta.dot(right), y = delta.dot(up), radial = Math.sqrt(x * x + y * y), angle = Math.atan2(y, x);
        double step = Math.PI * 2 / SIDES;
        double face = (Math.floor(angle / step) + 0.5) * step;
        // face is the mid-angle of the polygon side that angle falls in, and the distance to that
        // side along the ray is the apothem radius·cos(7.5°) divided by cos(angle − face); at
        // radius 4.5 that is about 4.46 at a side's midpoint and 4.5 at a corner.
        double limit = radius(along) * Math.cos(step * 0.5) / Math.cos(angle - face);
        double scale = radial > limit ? limit / Math.max(1e-12, radial) : 1;
        return center.add(right.scale(x * scale)).add(up.scale(y * scale));
    }

    public Vec3 right() {
        // Crosses with world up, or with the x axis when the beam is within about 11.5° of
        // vertical, where the cross product with up would be near zero.
        return direction.cross(Math.abs(direction.y) > 0.98 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
    }

    public AABB bounds() {
        // Spans the origin, the end center and the eye, with a 4.6 padding that exceeds the 4.5
        // largest radius.
        return new AABB(origin, center(length)).minmax(new AABB(eye, eye)).inflate(4.6);
    }

    /**
     * Walks the center line in 1-unit segments through the neck, where it bends, then takes one
     * straight segment from along 12 to the end. The position is projected onto each segment with
     * the parameter clamped to [0, 1]; a zero-length path returns origin.
     */
    public Vec3 nearest(Vec3 listener) {
        Vec3 best = origin; double distance = best.distanceToSqr(listener);
        for (double start = 0; start < length; start += STEP) {
            double end = start >= NECK ? length : Math.min(length, start + STEP);
            Vec3 a = center(start), delta = center(end).subtract(a);
            double q = Math.max(0, Math.min(1, listener.subtract(a).dot(delta) / Math.max(1e-12, delta.lengthSqr())));
            Vec3 point = a.add(delta.scale(q)); double d = point.distanceToSqr(listener);
            if (d < distance) { distance = d; best = point; }
            if (end == length) break;
        }
        return best;
    }

    public List<Slice> slices() {
        List<Slice> slices = new ArrayList<>();
        // Covers [0, length) in 1-unit slices, with a shorter last one; a full 118.8 path gives
        // 119 slices ending with [118, 118.8].
        for (double a = 0; a < length; a += STEP) slices.add(new Slice(this, a, Math.min(length, a + STEP)));
        return slices;
    }

    /**
     * length is how far the beam gets before touching blocks; front lists the blocks touched there
     * and is empty when nothing is hit.
     */
    public record Contact(double length, List<BlockPos> front) {}

    public Contact trace(Function<BlockPos, List<AABB>> shapes) {
        // Each block's shapes are fetched once per trace and reused for both the scan and the
        // bisection.
        Map<BlockPos, List<AABB>> cache = new HashMap<>();
        double start = 0;
        while (start < length) {
            double end = Math.min(length, start + STEP);
            Slice slice = new Slice(this, start, end);
            AABB b = slice.bounds;
            List<BlockPos> hits = new ArrayList<>();
            // The scan reaches one block past the slice bounds on each axis, so shapes that extend
            // beyond their own block cell can still be found.
            for (int x = (int) Math.floor(b.minX) - 1; x <= Math.floor(b.maxX) + 1; x++)
                for (int y = (int) Math.floor(b.minY) - 1; y <= Math.floor(b.maxY) + 1; y++)
                    for (int z = (int) Math.floor(b.minZ) - 1; z <= Math.floor(b.maxZ) + 1; z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (cache.computeIfAbsent(pos, shapes).stream().anyMatch(slice::intersects)) hits.add(pos);
                    }
            if (hits.isEmpty()) { start += STEP; continue; }
            // Bisect the slice to find where the first contact begins.
            double lo = start, hi = end;
            // Eight halvings of a 1-unit slice narrow the contact to 1/256 unit; hi keeps marking
            // a prefix that touches a hit block, and lo the last prefix end that did not.
            for (int i = 0; i < 8; i++) {
                double mid = (lo + hi) * 0.5; Slice prefix = new Slice(this, start, mid);
                if (hits.stream().anyMatch(p -> cache.get(p).stream().anyMatch(prefix::intersects))) hi = mid;
                else lo = mid;
            }
            // The front reaches 0.04 past the contact, and only hit blocks touching it are kept,
            // so blocks reached later in the same slice are dropped.
            Slice front = new Slice(this, start, Math.min(end, hi + 0.04));
            hits.removeIf(p -> cache.get(p).stream().noneMatch(front::intersects));
            // The reported length backs off 0.01 before the contact, clamped at 0.
            return new Contact(Math.max(0, lo - 0.01), List.copyOf(hits));
        }
        return new Contact(length, List.of());
    }

    /**
     * Solid between the cross-section rings at from and to, tested against boxes with the
     * separating axis test.
     */
    public static final class Slice {
        public final double from, to; public final AABB bounds;
        private record Projection(Vec3 axis, double min, double max) {}
        private final List<Projection> axes = new ArrayList<>();
        /**
         * The ring at from fills the first half and the ring at to the second, with the same
         * polygon index at matching offsets.
         */
        private final Vec3[] vertices;
        private static final Vec3[] WORLD = {new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1)};

        public Slice(CannonBeamPath path, double from, double to) {
            this(path, from, to, CannonBeamOcclusion.OUTLINE);
        }

        public Slice(CannonBeamPath path, double from, double to, List<Vec3> polygon) {
            this.from = from; this.to = to; int sides = polygon.size(); this.vertices = new Vec3[sides * 2];
            Vec3 right = path.right(), up = right.cross(path.direction).normalize();
            // Both rings use the same right/up basis, so each is perpendicular to direction and
            // each side face is a planar trapezoid; polygon entries are scaled by the radius at
            // each end.
            Vec3 a = path.center(from), b = path.center(to); double ra = radius(from), rb = radius(to);
            for (int i = 0; i < sides; i++) {
                Vec3 uv = polygon.get(i), radial = right.scale(uv.x).add(up.scale(uv.y));
                vertices[i] = a.add(radial.scale(ra)); vertices[sides + i] = b.add(radial.scale(rb));
            }
            AABB box = new AABB(vertices[0], vertices[0]);
            for (Vec3 vertex : vertices) box = box.minmax(new AABB(vertex, vertex));
            bounds = box;
            // Separating axes: world axes, beam direction, face normals and edge cross products.
            for (Vec3 axis : WORLD) addAxis(axis); addAxis(path.direction);
            for (int i = 0; i < sides; i++) {
                Vec3 edge = vertices[(i + 1) % sides].subtract(vertices[i]), longEdge = vertices[sides + i].subtract(vertices[i]);
                // Side face normals come from edge × longEdge, and crossing both edges with each
                // world axis supplies the edge-against-edge axes a box test needs.
                addAxis(edge.cross(longEdge)); for (Vec3 axis : WORLD) { addAxis(edge.cross(axis)); addAxis(longEdge.cross(axis)); }
            }
        }

        /**
         * Must run after vertices are filled, since it stores their projected range; near-zero
         * vectors and axes parallel or opposite to a stored one are skipped.
         */
        private void addAxis(Vec3 value) {
            if (value.lengthSqr() < 1e-16) return;
            Vec3 axis = value.normalize();
            for (Projection p : axes) if (Math.abs(p.axis.dot(axis)) > 1 - 1e-9) return;
            double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
            for (Vec3 vertex : vertices) { double q = vertex.dot(axis); min = Math.min(min, q); max = Math.max(max, q); }
            axes.add(new Projection(axis, min, max));
        }

        public boolean intersects(AABB box) {
            // Cheap bounding-box reject before the per-axis tests.
            if (!bounds.intersects(box)) return false;
            double cx = (box.minX + box.maxX) * 0.5, cy = (box.minY + box.maxY) * 0.5, cz = (box.minZ + box.maxZ) * 0.5;
            double hx = (box.maxX - box.minX) * 0.5, hy = (box.maxY - box.minY) * 0.5, hz = (box.maxZ - box.minZ) * 0.5;
            for (Projection p : axes) {
                Vec3 n = p.axis;
                // c is the box center's projection and r its projected half-extent; the 1e-7
                // tolerance makes touching count as intersecting.
                double c = n.x * cx + n.y * cy + n.z * cz, r = Math.abs(n.x) * hx + Math.abs(n.y) * hy + Math.abs(n.z) * hz;
                if (c + r < p.min - 1e-7 || c - r > p.max + 1e-7) return false;
            }
            // No stored axis separates them; since only vertex projections are used, the test is
            // against the convex hull of the two rings.
            return true;
        }
    }
}
