/*
 * Measures how thick the solid shell around a capital core is, by a cheapest-path search over a
 * box of block cells centred on it. A Session holds the cost and parent arrays and the queue, so a
 * caller can call advance a slice at a time until it returns a Result instead of null. Block
 * states are read from the level on each visit, so the count reflects the world as it stands when
 * each cell is reached.
 */
package com.daldanex.moveearth_addtional.s2.territory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.unimi.dsi.fastutil.ints.IntArrayFIFOQueue;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * 首都の壁の厚さを数える。核から箱（水平 ±h、上 +v）の側面か天井まで抜ける道のうち、通る固い
 * ブロックが最も少ない道を探し、その数を層とする。底面は地面なので抜け道にならない。
 * 何 tick にも分けて進められるよう、探索は Session に持つ。
 */
public final class TerritoryWallLayerSearch {
    private TerritoryWallLayerSearch() {
    }

    public enum Status {COUNTED, OPEN}

    public record Cell(int x, int y, int z) {}

    /** OPEN: a way out crosses no solid block. weakPoints: the solid blocks of the thinnest way, core outward. */
    public record Result(Status status, int layers, boolean atLeast, List<Cell> weakPoints) {}

    /**
     * A 0-1 breadth-first search over the box: entering a solid block costs one, anything else
     * nothing, so cells leave the queue in order of cost and the first edge cell reached is a
     * thinnest way out. It stops at the target: a wall that thick is counted as at least the target.
     */
    public static final class Session {
        private final Level level;
        private final BlockPos origin;
        private final int target;
        private final int sizeX;
        private final int sizeY;
        private final int sizeZ;
        /**
         * cost holds the fewest solid blocks on any way found to each cell, Integer.MAX_VALUE
         * while unreached; parent holds the cell it was reached from, -1 at the core. With
         * horizontal 32 and vertical 48 the box is 65 by 97 by 65, 409,825 cells per array.
         */
        private final int[] cost;
        private final int[] parent;
        private final IntArrayFIFOQueue queue = new IntArrayFIFOQueue();

        Session(Level level, BlockPos core, int horizontal, int vertical, int target) {
            this.level = level;
            this.origin = new BlockPos(core.getX() - horizontal, core.getY() - vertical, core.getZ() - horizontal);
            this.target = target;
            this.sizeX = horizontal * 2 + 1;
            this.sizeY = vertical * 2 + 1;
            this.sizeZ = horizontal * 2 + 1;
            this.cost = new int[sizeX * sizeY * sizeZ];
            this.parent = new int[cost.length];
            Arrays.fill(cost, Integer.MAX_VALUE);
            // The core block itself is where the way starts, not a layer of the wall.
            int start = index(horizontal, vertical, horizontal);
            cost[start] = 0;
            parent[start] = -1;
            queue.enqueue(start);
        }

        /** Works through at most this many cells; null while the search is unfinished. */
        public Result advance(int cells) {
            for (int done = 0; done < cells; done++) {
                if (queue.isEmpty()) return new Result(Status.COUNTED, target, true, List.of());
                int cell = queue.dequeueInt();
                // Reaching a cell whose cost equals the target means every cell still queued costs
                // at least as much, so the count stops here.
                if (cost[cell] >= target) return new Result(Status.COUNTED, target, true, List.of());
                int x = cell % sizeX;
                int y = cell / sizeX % sizeY;
                int z = cell / (sizeX * sizeY);
                // Any side face or the top face is a way out; y 0 is the bottom and is not. Only
                // interior cells reach the visits below, so x and z stay in range and only y -1
                // needs the check in visit.
                if (x == 0 || x == sizeX - 1 || z == 0 || z == sizeZ - 1 || y == sizeY - 1) return finish(cell);
                visit(cell, x - 1, y, z);
                visit(cell, x + 1, y, z);
                visit(cell, x, y - 1, z);
                visit(cell, x, y + 1, z);
                visit(cell, x, y, z - 1);
                visit(cell, x, y, z + 1);
            }
            return null;
        }

        private void visit(int from, int x, int y, int z) {
            if (y < 0) return;
            int cell = index(x, y, z);
            int step = solid(x, y, z) ? 1 : 0;
            // A cell changes only when this way is strictly cheaper; a cell may be queued more
            // than once, and a later copy just repeats visits that change nothing.
            if (cost[from] + step >= cost[cell]) return;
            cost[cell] = cost[from] + step;
            parent[cell] = from;
            // Free cells go to the front and solid ones to the back, which keeps the queue ordered
            // by cost without a priority queue.
            if (step == 0) queue.enqueueFirst(cell);
            else queue.enqueue(cell);
        }

        private boolean solid(int x, int y, int z) {
            // Replaceable blocks such as air count as open space; everything else counts as one
            // layer.
            return !level.getBlockState(new BlockPos(origin.getX() + x, origin.getY() + y, origin.getZ() + z)).canBeReplaced();
        }

        private Result finish(int edge) {
            if (cost[edge] == 0) return new Result(Status.OPEN, 0, false, List.of());
            List<Cell> weak = new ArrayList<>();
            // Walks parents from the edge back to the core; each step where the cost rose entered
            // a solid block. Costs 0, 1, 1, 2 along the way give two weak points, each added at
            // the front so the list ends at the edge.
            for (int cell = edge; parent[cell] >= 0; cell = parent[cell]) {
                if (cost[cell] > cost[parent[cell]]) {
                    weak.addFirst(new Cell(origin.getX() + cell % sizeX, origin.getY() + cell / sizeX % sizeY,
                            origin.getZ() + cell / (sizeX * sizeY)));
                }
            }
            return new Result(Status.COUNTED, cost[edge], false, List.copyOf(weak));
        }

        private int index(int x, int y, int z) {
            // x varies fastest, then y, then z; advance and finish undo it with % and / in the
            // same order.
            return x + sizeX * (y + sizeY * z);
        }
    }
}
