// Stand-in for Sable's plot of a body: the area of the level's plot grid where the body's blocks are
// kept. Plot i takes the PLOT_CHUNKS x PLOT_CHUNKS chunks from chunk (GRID_CHUNK + i * PLOT_CHUNKS,
// GRID_CHUNK); the grid lies far out, where nobody builds.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.ArrayList;
import java.util.List;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelPlot {
    public static final int GRID_CHUNK = 1_250_000;
    public static final int PLOT_CHUNKS = 8;

    private final Level level;
    private final int index;
    private final int centerY;
    private BoundingBox3i bounds;

    public LevelPlot(Level level, int index, int centerY, BoundingBox3i bounds) {
        this.level = level;
        this.index = index;
        this.centerY = centerY;
        this.bounds = bounds;
    }

    public int index() {
        return index;
    }

    /** The box around the body's blocks, in plot (level) coordinates. */
    public BoundingBox3i getBoundingBox() {
        return bounds;
    }

    public void setBoundingBox(BoundingBox3i bounds) {
        this.bounds = bounds;
    }

    public BlockPos getCenterBlock() {
        int half = PLOT_CHUNKS * 8;
        return new BlockPos((GRID_CHUNK + index * PLOT_CHUNKS) * 16 + half, centerY, GRID_CHUNK * 16 + half);
    }

    public boolean contains(int chunkX, int chunkZ) {
        int first = GRID_CHUNK + index * PLOT_CHUNKS;
        return chunkX >= first && chunkX < first + PLOT_CHUNKS && chunkZ >= GRID_CHUNK && chunkZ < GRID_CHUNK + PLOT_CHUNKS;
    }

    /** Every chunk of the stand-in's levels is loaded: the chunks the body's box touches. */
    public List<PlotChunkHolder> getLoadedChunks() {
        List<PlotChunkHolder> chunks = new ArrayList<>();
        for (int x = bounds.minX() >> 4; x <= bounds.maxX() >> 4; x++) {
            for (int z = bounds.minZ() >> 4; z <= bounds.maxZ() >> 4; z++) chunks.add(new PlotChunkHolder(level.getChunk(x, z)));
        }
        return chunks;
    }
}
