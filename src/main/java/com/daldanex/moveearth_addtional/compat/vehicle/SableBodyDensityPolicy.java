/*
 * Horizontal density arithmetic for Sable bodies, with no game state. `Point` tests distance in
 * the x/z plane. `projectedCount` adds the proposed points to the existing ones and returns the
 * highest neighbor count around any proposed point, or around any existing point that has a
 * proposal in range.
 */
package com.daldanex.moveearth_addtional.compat.vehicle;

import java.util.List;

public final class SableBodyDensityPolicy {
    private SableBodyDensityPolicy() {}

    public record Point(double x, double z) {
        public boolean within(Point other, double radius) {
            double dx = x - other.x;
            double dz = z - other.z;
            // Compares squared distances, so no square root is needed; the boundary counts as
            // inside, and every point is within range of itself.
            return dx * dx + dz * dz <= radius * radius;
        }
    }

    public static int projectedCount(List<Point> existing, List<Point> proposed, double radius) {
        return projectedCount(existing, proposed, radius, Integer.MAX_VALUE);
    }

    public static int projectedCount(List<Point> existing, List<Point> proposed, double radius,
                                     int budget) {
        // Ids 0..n-1 are existing points and later ids are proposals; `additions` holds only the
        // proposals, for the range check below.
        var index = new SableBodyDensityIndex<Integer>(radius);
        var additions = new SableBodyDensityIndex<Integer>(radius);
        int id = 0;
        for (var point : existing) index.put(id++, point);
        for (var point : proposed) {
            additions.put(id, point);
            index.put(id++, point);
        }
        int highest = 0;
        for (var center : proposed) {
            // A stop of `budget + 1` lets the count exceed the budget and return early;
            // `MAX_VALUE` is passed through unchanged so that adding 1 cannot overflow.
            int count = index.count(center, budget == Integer.MAX_VALUE ? budget : budget + 1);
            // An early return gives a count above the budget, not necessarily the highest one.
            if (count > budget) return count;
            highest = Math.max(highest, count);
        }
        for (var center : existing) {
            // An existing point with no proposal within the radius keeps its old count, so it is
            // skipped.
            if (additions.count(center, 1) == 0) continue;
            int count = index.count(center, budget == Integer.MAX_VALUE ? budget : budget + 1);
            if (count > budget) return count;
            highest = Math.max(highest, count);
        }
        return highest;
    }
}
