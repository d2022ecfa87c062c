/*
 * Decides whether the water at a block counts as clean, reading the world only through the Lookup
 * callback. A source block answers at once. Flowing water starts a breadth-first search over the
 * blocks that could feed it, within flow reach. It ends dirty at the first other source, and is
 * clean only if a placed source was reached and no other source was.
 */
package com.daldanex.moveearth_addtional.compat.mekanism;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

/**
 * Clean water is water placed with a bucket, and the flow fed only by such water: flowing water
 * is followed up and sideways, as far as water flows, to the sources that feed it.
 */
public final class CleanWaterRule {
    /** Water flows at most this many blocks from its source. */
    private static final int FLOW_REACH = 8;
    /**
     * Offsets for the block above and the four sides; the block below is never treated as feeding
     * this one.
     */
    private static final int[][] FEEDERS = {{0, 1, 0}, {1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}};

    public enum Water {NONE, PLACED_SOURCE, OTHER_SOURCE, FLOWING}

    @FunctionalInterface
    public interface Lookup {
        Water at(int x, int y, int z);
    }

    private CleanWaterRule() {
    }

    public static boolean clean(Lookup lookup, int x, int y, int z) {
        Water here = lookup.at(x, y, z);
        if (here != Water.FLOWING) return here == Water.PLACED_SOURCE;
        boolean placed = false;
        Set<String> seen = new HashSet<>();
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        // The fourth slot is the distance from the start, in steps.
        queue.add(new int[] {x, y, z, 0});
        // Keys are "x y z" strings, marked before the lookup so each block is read at most once.
        seen.add(x + " " + y + " " + z);
        while (!queue.isEmpty()) {
            int[] at = queue.poll();
            for (int[] step : FEEDERS) {
                int nx = at[0] + step[0], ny = at[1] + step[1], nz = at[2] + step[2];
                if (!seen.add(nx + " " + ny + " " + nz)) continue;
                Water water = lookup.at(nx, ny, nz);
                // One other source mixing in makes the whole flow dirty.
                if (water == Water.OTHER_SOURCE) return false;
                // Placed sources, and anything that is not water, end a branch. Queued blocks
                // reach distance 7, and the neighbours of those at distance 8 are still looked at,
                // but not followed.
                if (water == Water.PLACED_SOURCE) placed = true;
                else if (water == Water.FLOWING && at[3] + 1 < FLOW_REACH) queue.add(new int[] {nx, ny, nz, at[3] + 1});
            }
        }
        // Flowing water with no placed source within reach is not clean.
        return placed;
    }
}
