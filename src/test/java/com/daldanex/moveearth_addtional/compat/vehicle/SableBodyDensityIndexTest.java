/*
 * Checks the index that counts keyed bodies near a point. put places a key or moves it, remove
 * drops it, and count stops once it reaches its limit. overcrowdedCountNear weighs the index
 * against a second index of hotspots.
 */
package com.daldanex.moveearth_addtional.compat.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SableBodyDensityIndexTest {
    @Test
    void countsBodiesWithinTheRadiusAcrossCellsAndMoves() {
        SableBodyDensityIndex<String> index = new SableBodyDensityIndex<>(16.0);
        index.put("a", new SableBodyDensityPolicy.Point(-1, -1));
        index.put("b", new SableBodyDensityPolicy.Point(1, 1));
        index.put("c", new SableBodyDensityPolicy.Point(40, 0));
        SableBodyDensityPolicy.Point center = new SableBodyDensityPolicy.Point(0, 0);
        // a and b sit in different cells on both sides of zero and both count; c is too far.
        assertEquals(2, index.count(center, 10));
        // The count stops at stopAt.
        assertEquals(1, index.count(center, 1));
        // Putting an existing key moves it instead of adding a second entry: c comes within range
        // and the count rises from 2 to 3, not 4.
        index.put("c", new SableBodyDensityPolicy.Point(5, 5));
        assertEquals(3, index.count(center, 10));
        index.remove("a");
        assertEquals(2, index.count(center, 10));

        SableBodyDensityIndex<String> hotspots = new SableBodyDensityIndex<>(16.0);
        hotspots.put("h", center);
        assertEquals(2, index.overcrowdedCountNear(new SableBodyDensityPolicy.Point(3, 0), hotspots, 1));
        assertEquals(0, index.overcrowdedCountNear(new SableBodyDensityPolicy.Point(3, 0), hotspots, 2));
    }
}
