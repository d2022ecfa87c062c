package com.daldanex.moveearth_addtional.client.loading;

import java.util.function.BiPredicate;

/** Pure world-readiness rule for a horizontal footprint. */
public final class EarlyWorldEntryPolicy {
    private EarlyWorldEntryPolicy() {}

    /**
     * A footprint is ready when its bounds are finite, non-empty and inside the world limit, it
     * spans at most a 2x2 block of chunks, and every chunk it touches has been received.
     */
    public static boolean footprintReady(
            double minX,
            double minZ,
            double maxX,
            double maxZ,
            BiPredicate<Integer, Integer> receivedChunk) {
        // This rejects NaN, infinite, zero-width and inverted bounds. The ±30,000,000 limit keeps
        // the floored values inside int range before the casts.
        if (!Double.isFinite(minX)
                || !Double.isFinite(minZ)
                || !Double.isFinite(maxX)
                || !Double.isFinite(maxZ)
                || minX >= maxX
                || minZ >= maxZ
                || Math.abs(minX) > 30_000_000.0D
                || Math.abs(maxX) > 30_000_000.0D
                || Math.abs(minZ) > 30_000_000.0D
                || Math.abs(maxZ) > 30_000_000.0D) {
            return false;
        }

        // Flooring before the shift rounds negatives down: minX -0.3 floors to -1, so the chunk is
        // -1. A plain (int) cast would give chunk 0.
        int minChunkX = (int) Math.floor(minX) >> 4;
        int minChunkZ = (int) Math.floor(minZ) >> 4;
        // nextDown makes the max edge exclusive, so maxX 16.0 stays in chunk 0 instead of reaching
        // chunk 1.
        int maxChunkX = (int) Math.floor(Math.nextDown(maxX)) >> 4;
        int maxChunkZ = (int) Math.floor(Math.nextDown(maxZ)) >> 4;
        // More than two chunks on an axis fails, so the loop tests at most four chunks.
        if (maxChunkX - minChunkX > 1 || maxChunkZ - minChunkZ > 1) {
            return false;
        }

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                if (!receivedChunk.test(chunkX, chunkZ)) {
                    return false;
                }
            }
        }
        return true;
    }
}
