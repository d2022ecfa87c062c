/*
 * A grid index of horizontal (x, z) points keyed by id. Each id sits in one square cell whose side
 * equals the radius, and a reverse map lets `put` replace an id's earlier position. A point within
 * the radius of a center can differ from it by at most one cell on each axis, so every query scans
 * only the 3×3 block of cells around the center. `count` can stop early at a threshold, and
 * `anyWithin` tests a predicate. `overcrowdedCountNear` runs this index's `count` from inside
 * another index's `anyWithin`.
 */
package com.daldanex.moveearth_addtional.compat.vehicle;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public final class SableBodyDensityIndex<K> {
    /**
     * Grid coordinates of a cell, which are x and z divided by the radius and floored.
     */
    private record Cell(long x, long z) {}

    private final double radius;
    /**
     * Only cells that currently hold an id appear here, because `remove` deletes a cell once it is
     * empty.
     */
    private final Map<Cell, Map<K, SableBodyDensityPolicy.Point>> cells = new HashMap<>();
    /**
     * The cell that holds each id, which lets `remove` find the entry without scanning every cell.
     */
    private final Map<K, Cell> locations = new HashMap<>();

    public SableBodyDensityIndex(double radius) {
        if (!Double.isFinite(radius) || radius <= 0.0) throw new IllegalArgumentException("Invalid radius");
        this.radius = radius;
    }

    private Cell cell(SableBodyDensityPolicy.Point point) {
        // `floor` rather than a cast keeps negative coordinates in the right cell; with radius 8,
        // x = -3 gives -0.375, which floors to cell -1 instead of truncating to 0.
        return new Cell((long) Math.floor(point.x() / radius), (long) Math.floor(point.z() / radius));
    }

    public void put(K id, SableBodyDensityPolicy.Point point) {
        // Clearing the old entry first means an id that moves to another cell is never counted
        // twice.
        remove(id);
        var cell = cell(point);
        cells.computeIfAbsent(cell, ignored -> new HashMap<>()).put(id, point);
        locations.put(id, cell);
    }

    public void remove(K id) {
        var cell = locations.remove(id);
        if (cell == null) return;
        var contents = cells.get(cell);
        contents.remove(id);
        // Dropping empty cells keeps `cells` limited to occupied areas.
        if (contents.isEmpty()) cells.remove(cell);
    }

    /**
     * Counts the points within the radius of `center`, including a point at the center itself, and
     * returns as soon as the count reaches `stopAt`, so callers learn only whether a threshold was
     * crossed.
     */
    public int count(SableBodyDensityPolicy.Point center, int stopAt) {
        Cell cell = cell(center);
        int count = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                var contents = cells.get(new Cell(cell.x + dx, cell.z + dz));
                if (contents == null) continue;
                for (var point : contents.values()) {
                    if (center.within(point, radius) && ++count >= stopAt) return count;
                }
            }
        }
        return count;
    }

    public boolean anyWithin(SableBodyDensityPolicy.Point center,
                      Predicate<SableBodyDensityPolicy.Point> predicate) {
        Cell cell = cell(center);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            var contents = cells.get(new Cell(cell.x + dx, cell.z + dz));
            if (contents == null) continue;
            for (var point : contents.values()) {
                if (center.within(point, radius) && predicate.test(point)) return true;
            }
        }
        return false;
    }

    /**
     * Returns `max + 1` when some point of `hotspots` near `candidate` has more than `max` points
     * of this index around it, and 0 otherwise; the result is a marker compared against `max`, not
     * a real count.
     */
    public int overcrowdedCountNear(SableBodyDensityPolicy.Point candidate,
                             SableBodyDensityIndex<?> hotspots, int max) {
        return hotspots.anyWithin(candidate, center -> count(center, max + 1) > max)
                ? max + 1 : 0;
    }
}
