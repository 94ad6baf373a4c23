/*
 * Splits beam quads into pieces that lie within the unblocked part of the beam, so geometry past a
 * cross-section cell's stop distance is dropped. The constructor builds a cross-section frame
 * (right, up) from the path and cuts the distance range up to the profile's largest stop into
 * segments with nextKnot. clip first cuts a quad to each segment's two end planes, then finds the
 * grid cells its footprint touches and cuts it again against per-cell volumes bounded by the cell
 * outline and that cell's stop distance. Volumes are built on first use and cached per segment and
 * cell; this holds because the path and profile fields never change.
 */
package com.bratebex.fatekaleidliner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.phys.Vec3;

/** 将炮束面片按路径分段与遮挡网格单元切分。 */
public final class CannonBeamClipper {
    private final CannonBeamPath path;
    private final CannonBeamOcclusion.Profile profile;
    /**
     * up is perpendicular to both right and the path direction, so right and up span the
     * cross-section in which clip and volume measure offsets.
     */
    private final Vec3 right, up, correction;
    /**
     * bend is the forward part of the offset from the origin to a point FORWARD ahead of the eye,
     * and along hands it to alongAtProjection. minimum is the smallest stop over all cells, capped
     * at the path length.
     */
    private final double bend, minimum;
    private final List<Segment> segments = new ArrayList<>();
    /**
     * Keyed by segment.id * CELLS.size() + cell.id, which is unique because every cell id is below
     * CELLS.size().
     */
    private final Map<Integer, List<Plane>> volumes = new HashMap<>();

    public CannonBeamClipper(CannonBeamPath path, CannonBeamOcclusion.Profile profile) {
        this.path = path;
        this.profile = profile;
        right = path.right();
        up = right.cross(path.direction()).normalize();
        correction = path.eye().add(path.direction().scale(CannonBeamPath.FORWARD)).subtract(path.origin());
        bend = correction.dot(path.direction());
        minimum = profile.minimum(path);
        // Segments lie back to back from 0: 0–1, 1–2, up to 11–12, then 12–115, then one-unit
        // steps again until the profile's maximum.
        for (double a = 0; a < profile.maximum(path);) {
            double b = CannonBeamOcclusion.nextKnot(a, profile.maximum(path));
            segments.add(new Segment(segments.size(), a, b, ends(a, b)));
            a = b;
        }
    }

    public record Vertex(Vec3 point, float u, float v) {
        /**
         * Texture coordinates are interpolated with the same t as the position, so cut vertices
         * keep matching UVs.
         */
        Vertex lerp(Vertex other, double t) {
            return new Vertex(point.lerp(other.point, t), (float) (u + (other.u - u) * t),
                (float) (v + (other.v - v) * t));
        }
    }

    private record Plane(Vec3 normal, double offset) {
        /**
         * A distance of zero or more is the kept side; clipPlanes also keeps points down to -1e-8.
         */
        double distance(Vec3 p) { return normal.dot(p) - offset; }
    }
    private record Segment(int id, double from, double to, List<Plane> ends) {}

    /**
     * Emits each surviving piece through out, possibly several per segment and cell. A quad that
     * needs no cutting is passed on as the same list.
     */
    public void clip(List<Vertex> quad, Consumer<List<Vertex>> out) {
        double mn = Double.POSITIVE_INFINITY, mx = Double.NEGATIVE_INFINITY;
        for (var v : quad) {
            double s = along(v.point);
            mn = Math.min(mn, s);
            mx = Math.max(mx, s);
        }
        // When every vertex lies at or before the nearest stop, no cell can hide any part, so the
        // quad passes through uncut.
        if (mx <= minimum + 1.0E-8) {
            out.accept(quad);
            return;
        }
        for (var segment : segments) {
            if (mx < segment.from - 1.0E-8 || mn > segment.to + 1.0E-8) continue;
            var base = clipPlanes(quad, segment.ends);
            if (base.size() < 3) continue;
            // Bounds start inverted so the first vertex sets them. u and w are offsets divided by
            // the local radius, which maps the beam surface onto the unit disc used by the grid.
            double minu = 1, maxu = -1, minv = 1, maxv = -1;
            for (var v : base) {
                double s = Math.max(segment.from, Math.min(segment.to, along(v.point)));
                double radius = CannonBeamPath.radius(s);
                // At a near-zero radius the normalized offset cannot be computed, so the whole
                // grid is taken.
                if (radius < 1.0E-8) {
                    minu = -1; maxu = 1; minv = -1; maxv = 1;
                    break;
                }
                var local = v.point.subtract(path.center(s));
                double u = local.dot(right) / radius, w = local.dot(up) / radius;
                minu = Math.min(minu, u); maxu = Math.max(maxu, u);
                minv = Math.min(minv, w); maxv = Math.max(maxv, w);
            }
            var cells = CannonBeamOcclusion.overlapping(minu, maxu, minv, maxv);
            double closestEnd = path.length();
            for (var cell : cells) closestEnd = Math.min(closestEnd, profile.end(cell, path));
            // If no cell under the footprint stops before this piece ends, and the segment ends no
            // later than BEND, the piece is emitted uncut. When no cells overlap, neither this
            // branch nor the cell loop emits anything.
            if (!cells.isEmpty() && Math.min(mx, segment.to) <= closestEnd + 1.0E-8 && segment.to <= CannonBeamOcclusion.BEND) {
                out.accept(base);
                continue;
            }
            for (var cell : cells) {
                double to = Math.min(segment.to, profile.end(cell, path));
                // Skips cells that are blocked before this segment starts, and cells whose grid
                // square, widened by 1e-7, misses the footprint.
                if (to <= segment.from || cell.maxX() < minu - 1.0E-7 || cell.minX() > maxu + 1.0E-7
                        || cell.maxY() < minv - 1.0E-7 || cell.minY() > maxv + 1.0E-7) continue;
                var planes = volumes.computeIfAbsent(segment.id * CannonBeamOcclusion.CELLS.size() + cell.id(),
                    ignored -> volume(cell, segment.from, to));
                var clipped = clipPlanes(base, planes);
                if (clipped.size() >= 3) out.accept(clipped);
            }
        }
    }

    private double along(Vec3 point) {
        return CannonBeamPath.alongAtProjection(point.subtract(path.origin()).dot(path.direction()), bend);
    }

    private List<Plane> ends(double a, double b) {
        var dir = path.direction();
        // The first plane keeps points at or beyond center(a) along the direction; the second
        // keeps points at or before center(b).
        return List.of(new Plane(dir, dir.dot(path.center(a))), new Plane(dir.scale(-1), -dir.dot(path.center(b))));
    }

    /**
     * Adds one side plane per outline edge of the cell. Each plane holds the edge at the start
     * ring and the line from that vertex to the same normalized point on the end ring, so the
     * volume follows the radius change from a to b.
     */
    private List<Plane> volume(CannonBeamOcclusion.Cell cell, double a, double b) {
        var planes = new ArrayList<>(ends(a, b));
        var ca = path.center(a); var cb = path.center(b);
        double ra = CannonBeamPath.radius(a), rb = CannonBeamPath.radius(b);
        // 平面法向以网格内点为基准统一朝内。
        var middle = cell.middle();
        var inside = ca.lerp(cb, 0.5).add(right.scale(middle.x * (ra + rb) * 0.5))
                .add(up.scale(middle.y * (ra + rb) * 0.5));
        for (int i = 0; i < cell.polygon().size(); i++) {
            var p0 = cell.polygon().get(i);
            var p1 = cell.polygon().get((i + 1) % cell.polygon().size());
            var q0 = right.scale(p0.x).add(up.scale(p0.y));
            var a0 = ca.add(q0.scale(ra));
            var tangent = right.scale(p1.x - p0.x).add(up.scale(p1.y - p0.y));
            var axial = cb.add(q0.scale(rb)).subtract(a0);
            var normal = tangent.cross(axial).normalize();
            // The normal is flipped to face a point known to lie inside the cell volume, so the
            // kept side is inward whatever the polygon's winding.
            if (normal.dot(inside.subtract(a0)) < 0) normal = normal.scale(-1);
            planes.add(new Plane(normal, normal.dot(a0)));
        }
        return planes;
    }

    /**
     * Cuts the polygon by each plane in turn, keeping the side with distance above -1e-8. It stops
     * early once nothing is left, and returns the input list itself when planes is empty.
     */
    private static List<Vertex> clipPlanes(List<Vertex> input, List<Plane> planes) {
        var value = input;
        for (var plane : planes) {
            if (value.isEmpty()) break;
            var result = new ArrayList<Vertex>();
            var previous = value.getLast(); var previousDistance = plane.distance(previous.point);
            for (var current : value) {
                var currentDistance = plane.distance(current.point);
                var previousInside = previousDistance >= -1.0E-8;
                var currentInside = currentDistance >= -1.0E-8;
                if (previousInside != currentInside)
                    result.add(previous.lerp(current, Math.max(0.0, Math.min(1.0, previousDistance / (previousDistance - currentDistance)))));
                if (currentInside) result.add(current);
                previous = current; previousDistance = currentDistance;
            }
            value = result;
        }
        return value;
    }
}
