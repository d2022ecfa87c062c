/*
 * Turns two corner positions into a battle-area box and splits its horizontal extent into square
 * grid cells of whole blocks. Box fixes the vertical range to a band of 256 heights and measures
 * sides counting both ends. cellSize and cells then size a grid so it stays within a cell limit.
 */
package com.daldanex.moveearth_addtional.pvp.map;

import net.minecraft.core.BlockPos;

/** The shape of a battle area and of the tactical map's grid over it. */
public final class PvpMapGeometry {
    /** The longest side a battle area may have, in blocks. */
    public static final int MAX_SIDE = 1024;
    /** The shortest side a battle area may have, in blocks. */
    public static final int MIN_SIDE = 16;

    private PvpMapGeometry() {
    }

    /**
     * The area between two corners, whatever their heights. Its heights are the tactical map's: from
     * 32 below the lower corner, over the 256 heights a cell's byte holds.
     */
    public record Box(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        public static Box of(BlockPos a, BlockPos b) {
            // With corners at heights 70 and 90, minY is 38 and maxY is 293: always 256 heights,
            // however high the upper corner is.
            int minY = Math.min(a.getY(), b.getY()) - 32;
            return new Box(Math.min(a.getX(), b.getX()), minY, Math.min(a.getZ(), b.getZ()),
                    Math.max(a.getX(), b.getX()), minY + 255, Math.max(a.getZ(), b.getZ()));
        }

        public int width() {
            // Both ends count, so minX 0 and maxX 15 give a width of 16, exactly MIN_SIDE.
            return maxX - minX + 1;
        }

        public int depth() {
            return maxZ - minZ + 1;
        }

        public boolean tooLarge() {
            return width() > MAX_SIDE || depth() > MAX_SIDE;
        }

        /** Inside the area seen from above: height does not count. */
        public boolean contains(double x, double z) {
            // The +1 gives the far edge block its full width, so x in [minX, maxX + 1) still
            // covers the last block.
            return x >= minX && x < maxX + 1 && z >= minZ && z < maxZ + 1;
        }
    }

    /** The fewest blocks a cell covers so the longer side fits in maxCells cells. */
    public static int cellSize(Box box, int maxCells) {
        // For a 1000 by 400 area and 128 cells, the cell size is ceil(1000 / 128) = 8, and
        // cells(1000, 8) is 125 while cells(400, 8) is 50. Math.max keeps a small area from
        // getting cells under one block.
        return Math.max(1, Math.ceilDiv(Math.max(box.width(), box.depth()), maxCells));
    }

    public static int cells(int length, int cellSize) {
        return Math.ceilDiv(length, cellSize);
    }
}
