// Stand-in for Create Aeronautics' BalloonBuilder: finds the hot air a hull holds above a start, filling
// up and sideways (hot air does not sink) through every block that is not airtight. The hull seals when
// the fill stays small and near the start; otherwise the air escapes and there is no balloon.
package dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.graph;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import dev.eriksonn.aeronautics.Aeronautics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public final class BalloonBuilder {
    private static final int MAX_VOLUME = 4096;
    private static final int MAX_REACH = 32;

    private BalloonBuilder() {
    }

    /** The balloon from start, or null when its air escapes. The main graph is what it is rebuilt from. */
    public static BalloonLayerGraph buildBalloon(Level level, BlockPos start, BalloonLayerGraph mainGraph) {
        Set<BlockPos> air = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        air.add(start.immutable());
        queue.add(start.immutable());
        while (!queue.isEmpty()) {
            BlockPos at = queue.poll();
            for (Direction direction : Direction.values()) {
                if (direction == Direction.DOWN) continue;
                BlockPos next = at.relative(direction);
                if (air.contains(next) || level.getBlockState(next).is(Aeronautics.AIRTIGHT)) continue;
                if (air.size() >= MAX_VOLUME || Math.abs(next.getX() - start.getX()) > MAX_REACH
                        || Math.abs(next.getZ() - start.getZ()) > MAX_REACH || next.getY() - start.getY() > MAX_REACH) return null;
                air.add(next);
                queue.add(next);
            }
        }
        return new BalloonLayerGraph(air);
    }
}
