/*
 * Divides the beam's unit-disc cross-section into cells, each a square of a GRID by GRID grid
 * clipped to the round outline. For each cell it stores how far along the path the beam travels
 * before something blocks it. trace builds this table by stepping the path one unit at a time
 * against block collision boxes and bisecting to the first contact. A Profile then answers
 * distance, containment, box-intersection and nearest-point queries against the resulting stepped
 * shape. Distances are stored as integers in 1/256 units, and CLEAR marks a cell that was never
 * blocked. The static fields must keep their declared order: OUTLINE first, then CELLS, then
 * CELL_GRID, OPEN and CLOSED.
 */
package com.bratebex.fatekaleidliner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** 炮束横截面网格上各单元的遮挡距离表。 */
public final class CannonBeamOcclusion {
    /**
     * Cells per axis across [-1, 1], so each square is 2/18 wide.
     */
    public static final int GRID = 18;
    /**
     * As a stop, CLEAR turns into 65535/256 in end, maximum and minimum, and each of these is then
     * capped by the path length.
     */
    public static final int CLEAR = 0xFFFF;
    private static final double UNIT = 1.0 / 256.0;
    public static final double BEND = 115.0;
    /**
     * Regular polygon of SIDES points on the unit circle, built with increasing angle and
     * therefore counter-clockwise. coreCap and contains rely on this winding.
     */
    public static final List<Vec3> OUTLINE = outline();
    public static final List<Cell> CELLS = cells();
    private static final Cell[][] CELL_GRID = grid();
    public static final Profile OPEN = new Profile(Collections.nCopies(CELLS.size(), CLEAR));
    public static final Profile CLOSED = new Profile(Collections.nCopies(CELLS.size(), 0));

    private CannonBeamOcclusion() {}

    private static List<Vec3> outline() {
        var result = new ArrayList<Vec3>();
        for (int i = 0; i < CannonBeamPath.SIDES; i++) {
            double a = Math.PI * 2.0 * i / CannonBeamPath.SIDES;
            result.add(new Vec3(Math.cos(a), Math.sin(a), 0));
        }
        return List.copyOf(result);
    }

    private static List<Cell> cells() {
        var result = new ArrayList<Cell>();
        // Cell ids are assigned consecutively in creation order, x-major, counting only kept
        // cells.
        for (int x = 0; x < GRID; x++) for (int y = 0; y < GRID; y++) {
            double loX = -1 + 2.0 * x / GRID, hiX = -1 + 2.0 * (x + 1) / GRID;
            double loY = -1 + 2.0 * y / GRID, hiY = -1 + 2.0 * (y + 1) / GRID;
            var poly = OUTLINE;
            poly = clip2(poly, 1, 0, loX); poly = clip2(poly, -1, 0, -hiX);
            poly = clip2(poly, 0, 1, loY); poly = clip2(poly, 0, -1, -hiY);
            if (poly.size() >= 3) {
                double area = 0;
                // The summed z of the edge cross products is twice the signed area; squares that
                // only touch the outline at an edge or a point give no positive area and are
                // dropped.
                for (int i = 0; i < poly.size(); i++) area += poly.get(i).cross(poly.get((i + 1) % poly.size())).z;
                if (area > 1.0E-10) result.add(new Cell(result.size(), List.copyOf(poly), loX, hiX, loY, hiY));
            }
        }
        return List.copyOf(result);
    }

    private static Cell[][] grid() {
        var result = new Cell[GRID][GRID];
        for (var cell : CELLS) {
            // Recovers the grid index from the lower bound. A cell with minX = -1 + 2*3/18 gives
            // (minX + 1) * 9 = 3, and rounding absorbs floating error. Grid slots with no kept
            // cell stay null.
            int x = (int) Math.round((cell.minX + 1) * GRID * 0.5);
            int y = (int) Math.round((cell.minY + 1) * GRID * 0.5);
            result[x][y] = cell;
        }
        return result;
    }

    /**
     * Maps a normalized rectangle to a range of grid indices, widened by 1e-6 so a bound on a cell
     * edge includes that cell, and clamped to the grid. minX = -1 gives floor(-1e-6) = -1, which
     * clamps to 0. An inverted rectangle yields an empty list.
     */
    public static List<Cell> overlapping(double minX, double maxX, double minY, double maxY) {
        int x0 = Math.max(0, (int) Math.floor((minX + 1) * GRID * 0.5 - 1.0E-6));
        int x1 = Math.min(GRID - 1, (int) Math.floor((maxX + 1) * GRID * 0.5 + 1.0E-6));
        int y0 = Math.max(0, (int) Math.floor((minY + 1) * GRID * 0.5 - 1.0E-6));
        int y1 = Math.min(GRID - 1, (int) Math.floor((maxY + 1) * GRID * 0.5 + 1.0E-6));
        var result = new ArrayList<Cell>();
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++)
            if (CELL_GRID[x][y] != null) result.add(CELL_GRID[x][y]);
        return result;
    }

    /**
     * Keeps the part of the polygon where nx*x + ny*y >= offset, including points on the line, and
     * always returns a new list.
     */
    private static List<Vec3> clip2(List<Vec3> polygon, double nx, double ny, double offset) {
        var out = new ArrayList<Vec3>();
        if (polygon.isEmpty()) return out;
        var previous = polygon.getLast();
        double previousDistance = previous.x * nx + previous.y * ny - offset;
        for (var current : polygon) {
            double currentDistance = current.x * nx + current.y * ny - offset;
            if ((previousDistance >= 0) != (currentDistance >= 0))
                out.add(previous.lerp(current, previousDistance / (previousDistance - currentDistance)));
            if (currentDistance >= 0) out.add(current);
            previous = current;
            previousDistance = currentDistance;
        }
        return out;
    }

    /** 网格单元在指定位置处被炮芯截面裁剪后的部分。 */
    public static List<Vec3> coreCap(Cell cell, double along) {
        // fraction is the core radius as a share of the beam radius. The 1e-12 floor avoids
        // division by zero, and the cap at 1 keeps the core no wider than the outline.
        double fraction = Math.min(CannonBeamPath.coreRadius(along) / Math.max(1.0E-12, CannonBeamPath.radius(along)), 1.0);
        var polygon = cell.polygon;
        for (int i = 0; i < OUTLINE.size(); i++) {
            var a = OUTLINE.get(i).scale(fraction);
            var b = OUTLINE.get((i + 1) % OUTLINE.size()).scale(fraction);
            double nx = b.x - a.x, ny = b.y - a.y;
            // (-ny, nx) points left of the edge, which is inward for the counter-clockwise
            // outline. The offset is that normal dotted with a, so points on the edge are kept.
            polygon = clip2(polygon, -ny, nx, -ny * a.x + nx * a.y);
            if (polygon.isEmpty()) break;
        }
        return polygon;
    }

    public record Cell(int id, List<Vec3> polygon, double minX, double maxX, double minY, double maxY) {
        /**
         * Plain average of the polygon's vertices, not its area centroid.
         */
        public Vec3 middle() {
            var result = Vec3.ZERO;
            for (var point : polygon) result = result.add(point);
            return result.scale(1.0 / polygon.size());
        }
    }

    public record Profile(List<Integer> stops) {
        public Profile {
            // The list is copied before validation. A stop must be CLEAR or lie between 0 and the
            // upper bound; anything else, or a length other than CELLS.size(), throws.
            stops = List.copyOf(stops);
            if (stops.size() != CELLS.size()) throw new IllegalArgumentException("炮束遮挡表长度不符");
            for (int stop : stops) if (stop != CLEAR && (stop < 0 || stop > 30412.8))
                throw new IllegalArgumentException("炮束遮挡距离越界");
        }

        public boolean open() { return stops.stream().allMatch(stop -> stop == CLEAR); }
        public double end(Cell cell, CannonBeamPath path) {
            // For example, a stop of 1280 gives 1280 / 256 = 5.0, unless the path is shorter.
            return Math.min(path.length(), stops.get(cell.id) * UNIT);
        }
        public double maximum(CannonBeamPath path) {
            return Math.min(path.length(), Collections.max(stops) * UNIT);
        }
        public double minimum(CannonBeamPath path) {
            return Math.min(path.length(), Collections.min(stops) * UNIT);
        }

        /**
         * Converts the point into a path distance the same way CannonBeamClipper.along does. It
         * rejects the point if it falls outside the path, then tests its cross-section offset
         * against every cell that still reaches that distance.
         */
        public boolean contains(CannonBeamPath path, Vec3 point, double epsilon) {
            var correction = path.eye().add(path.direction().scale(CannonBeamPath.FORWARD)).subtract(path.origin());
            double along = CannonBeamPath.alongAtProjection(point.subtract(path.origin()).dot(path.direction()),
                correction.dot(path.direction()));
            if (along < -epsilon || along > path.length() + epsilon) return false;
            double clamped = Math.max(0, Math.min(path.length(), along));
            var right = path.right();
            var up = right.cross(path.direction()).normalize();
            var local = point.subtract(path.center(clamped));
            double radius = CannonBeamPath.radius(clamped);
            // x and y are not divided by the radius, so the tests below scale the cell vertices by
            // radius instead.
            double x = local.dot(right), y = local.dot(up);
            for (var cell : CELLS) {
                if (along > end(cell, path) + epsilon) continue;
                boolean inside = true;
                for (int i = 0; i < cell.polygon.size(); i++) {
                    var a = cell.polygon.get(i);
                    var b = cell.polygon.get((i + 1) % cell.polygon.size());
                    double nx = b.x - a.x, ny = b.y - a.y;
                    double cross = nx * (y - a.y * radius) - ny * (x - a.x * radius);
                    // The cross product divided by the edge length is the signed distance from the
                    // edge line. Inside for a counter-clockwise polygon means no edge puts the
                    // point more than epsilon outside.
                    if (cross < -epsilon * Math.hypot(nx, ny)) { inside = false; break; }
                }
                if (inside) return true;
            }
            return false;
        }

        public boolean intersects(CannonBeamPath path, AABB box) {
            double maximum = maximum(path);
            // Walks the path in one-unit slices. A cheap whole-slice test comes first, then
            // per-cell slices cut short at each cell's stop.
            for (double from = 0; from < maximum; from++) {
                double to = Math.min(maximum, from + 1.0);
                var slice = new CannonBeamPath.Slice(path, from, to);
                if (!slice.intersects(box)) continue;
                for (var cell : CELLS) {
                    double end = Math.min(to, end(cell, path));
                    if (end > from && new CannonBeamPath.Slice(path, from, end, cell.polygon).intersects(box)) return true;
                }
            }
            return false;
        }

        /** 在炮芯范围内未被遮挡的部分中取离听者最近的点；全开时直接取路径上的最近点。 */
        public Vec3 nearestCore(CannonBeamPath path, Vec3 listener) {
            // With no cell blocked, the answer is simply the path's nearest point. Otherwise the
            // origin is the starting candidate.
            if (open()) return path.nearest(listener);
            var best = path.origin();
            var right = path.right();
            var up = right.cross(path.direction()).normalize();
            double distance = best.distanceToSqr(listener);
            double coreFraction = 0.28800000000000003;
            for (var cell : CELLS) {
                var uv = cell.middle();
                // Only cells whose middle lies within coreFraction of the axis in normalized units
                // count as core.
                if (uv.lengthSqr() > coreFraction * coreFraction) continue;
                var axial = right.scale(uv.x).add(up.scale(uv.y));
                double limit = end(cell, path);
                // Follows the line through the cell's middle, scaled by the local radius, as
                // straight chords between knots. A cell whose stop is 0 contributes no chord.
                for (double from = 0; from < limit;) {
                    double to = nextKnot(from, limit);
                    var first = path.center(from).add(axial.scale(CannonBeamPath.radius(from)));
                    var second = path.center(to).add(axial.scale(CannonBeamPath.radius(to)));
                    var axis = second.subtract(first);
                    // Projects the listener onto the chord, clamped to its endpoints; the 1e-12
                    // floor covers chords of zero length.
                    double factor = Math.max(0, Math.min(1,
                        listener.subtract(first).dot(axis) / Math.max(1.0E-12, axis.lengthSqr())));
                    var point = first.add(axis.scale(factor));
                    double score = point.distanceToSqr(listener);
                    if (score < distance) { best = point; distance = score; }
                    from = to;
                }
            }
            return best;
        }
    }

    /** 下一个分段节点：12 到 115 之间直接跳到 115，其余按整数距离推进。 */
    public static double nextKnot(double from, double limit) {
        // Examples: 0 gives 1, 11 gives 12, 12 and 50 give 115, and 115 gives 116, each capped by
        // limit. The 1e-8 nudge makes 2.999999999 count as 3, giving 4 and avoiding a sliver
        // segment.
        return Math.min(limit, from >= 12.0
            && from < BEND ? BEND : Math.floor(from + 1.0e-8) + 1.0);
    }

    private record Shape(net.minecraft.core.BlockPos pos, AABB box) {}
    public record Contact(Profile profile, List<net.minecraft.core.BlockPos> front) {}

    /** 沿路径逐米检测方块碰撞箱，求出各单元的遮挡距离和前沿方块。 */
    public static Contact trace(CannonBeamPath path, java.util.function.Function<net.minecraft.core.BlockPos, List<AABB>> shapes) {
        // shapeCache ensures the shapes function runs once per block position. front keeps each
        // blocking block only once, in the order it was first found.
        var shapeCache = new HashMap<net.minecraft.core.BlockPos, List<AABB>>();
        var stops = new ArrayList<>(OPEN.stops); var front = new LinkedHashSet<net.minecraft.core.BlockPos>();
        var right = path.right(); var up = right.cross(path.direction()).normalize();
        // Counts cells still unblocked, so the walk ends early once every cell has a stop.
        int remaining = CELLS.size();
        for (double from = 0; from < path.length() && remaining > 0; from++) {
            double to = Math.min(path.length(), from + 1.0);
            var centerA = path.center(from); var centerB = path.center(to);
            double radiusA = CannonBeamPath.radius(from), radiusB = CannonBeamPath.radius(to);
            // Box covering the slice's two ring centres, grown by the larger radius; block boxes
            // outside it are ignored.
            AABB sweep = new AABB(centerA, centerB).inflate(Math.max(radiusA, radiusB));
            var nearby = new ArrayList<Shape>();
            // The block range extends one block beyond the sweep on each side, so shapes reaching
            // in from neighbouring blocks are still looked up.
            for (int x = (int) Math.floor(sweep.minX) - 1; x <= Math.floor(sweep.maxX) + 1; x++)
                for (int y = (int) Math.floor(sweep.minY) - 1; y <= Math.floor(sweep.maxY) + 1; y++)
                    for (int z = (int) Math.floor(sweep.minZ) - 1; z <= Math.floor(sweep.maxZ) + 1; z++) {
                        var shapePos = new net.minecraft.core.BlockPos(x, y, z);
                        for (var shape : shapeCache.computeIfAbsent(shapePos, shapes))
                            if (sweep.intersects(shape)) nearby.add(new Shape(shapePos, shape));
                    }
            if (nearby.isEmpty()) continue;
            for (var cell : CELLS) {
                if (stops.get(cell.id) != CLEAR) continue;
                // A coarse box per cell filters candidates before the costlier exact slice test.
                var bounds = cellBounds(cell, centerA, centerB, right, up, radiusA, radiusB);
                var candidates = new ArrayList<Shape>();
                for (var shape : nearby) if (bounds.intersects(shape.box)) candidates.add(shape);
                if (candidates.isEmpty()) continue;
                var segment = new CannonBeamPath.Slice(path, from, to, cell.polygon);
                candidates.removeIf(shape -> !segment.intersects(shape.box));
                if (candidates.isEmpty()) continue;
                double lower = from, upper = to;
                // Eight halvings narrow the first contact to 1/256 of the slice. The invariant is
                // that the slice from `from` to upper hits a candidate and the slice to lower was
                // last found clear.
                for (int i = 0; i < 8; i++) {
                    double middle = (lower + upper) * 0.5;
                    var slice = new CannonBeamPath.Slice(path, from, middle, cell.polygon);
                    if (candidates.stream().anyMatch(shape -> slice.intersects(shape.box))) upper = middle; else lower = middle;
                }
                // The stop is pulled back 0.01 and stored in 1/256 units; lower = 5.5 gives
                // floor(5.49 * 256) = 1405.
                int stop = (int) Math.floor(Math.max(0.0, lower - 0.01) * 256.0);
                stops.set(cell.id, stop); remaining--;
                // Blocks whose boxes reach into the slice from `from` up to just past the contact
                // (upper + 0.004, at most `to`) become the front.
                var face = new CannonBeamPath.Slice(path, from, Math.min(to, upper + 0.004), cell.polygon);
                for (var shape : candidates) if (face.intersects(shape.box)) front.add(shape.pos);
            }
        }
        return new Contact(new Profile(stops), List.copyOf(front));
    }

    /**
     * Union of the boxes spanned by each polygon vertex from ring A to ring B; it relies on the
     * polygon having at least one vertex.
     */
    private static AABB cellBounds(Cell cell, Vec3 centerA, Vec3 centerB, Vec3 right, Vec3 up, double radiusA, double radiusB) {
        AABB result = null;
        for (var point : cell.polygon) {
            var axial = right.scale(point.x).add(up.scale(point.y));
            var edge = new AABB(centerA.add(axial.scale(radiusA)), centerB.add(axial.scale(radiusB)));
            result = result == null ? edge : result.minmax(edge);
        }
        return result;
    }

}
