// Stand-in for Create Aeronautics' BalloonLayerGraph: the hot air a balloon's hull holds, as the block
// spaces it fills (the real mod keeps them in layers).
package dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.graph;

import java.util.Set;

import net.minecraft.core.BlockPos;

public class BalloonLayerGraph {
    private final Set<BlockPos> blocks;

    public BalloonLayerGraph(Set<BlockPos> blocks) {
        this.blocks = Set.copyOf(blocks);
    }

    public boolean hasBlockAt(BlockPos pos) {
        return blocks.contains(pos.immutable());
    }

    public int getMaxY() {
        return blocks.stream().mapToInt(BlockPos::getY).max().orElse(Integer.MIN_VALUE);
    }

    public int size() {
        return blocks.size();
    }
}
