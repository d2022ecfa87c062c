// Stand-in for Create Aeronautics' Balloon: the hull above a burner (the controller) and the hot air it
// holds. Removing an airtight block of the hull rebuilds the balloon at once; the heaters are the
// burners whose air the balloon still holds, and a hole next to the air lets out gusts.
package dev.eriksonn.aeronautics.content.blocks.hot_air.balloon;

import java.util.ArrayList;
import java.util.List;

import dev.eriksonn.aeronautics.Aeronautics;
import dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.graph.BalloonBuilder;
import dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.graph.BalloonLayerGraph;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class Balloon {
    protected final Level level;
    protected BalloonLayerGraph graph;
    protected BlockPos controllerPos;
    protected int capacity;
    private boolean assembling;
    protected final List<BlockPos> heaters = new ArrayList<>();

    public Balloon(Level level, BlockPos controllerPos) {
        this.level = level;
        this.controllerPos = controllerPos;
        heaters.add(controllerPos);
        assembling = true;
        rebuildBalloonFromController();
        assembling = false;
    }

    public int getCapacity() {
        return capacity;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getControllerPos() {
        return controllerPos;
    }

    public List<BlockPos> getHeaters() {
        return heaters;
    }

    /** Called when an airtight block of this balloon's hull is gone. */
    public void onAirtightBlockRemoved(BlockPos pos) {
        rebuildBalloonFromController();
    }

    public void tick() {
    }

    protected void rebuildBalloonFromController() {
        graph = BalloonBuilder.buildBalloon(level, controllerPos, graph);
        capacity = graph == null ? 0 : graph.size();
        splitHeaters();
    }

    /** Burners whose air the balloon no longer holds stop heating it. */
    protected void splitHeaters() {
        for (java.util.Iterator<BlockPos> burners = heaters.iterator(); burners.hasNext(); ) {
            BlockPos burner = burners.next();
            if (graph == null || !graph.hasBlockAt(burner)) burners.remove();
        }
    }

    /** Whether the position touches the air of the balloon. */
    public boolean shouldSpawnGust(BlockPos pos) {
        if (graph == null) return false;
        for (Direction direction : Direction.values()) {
            if (graph.hasBlockAt(pos.relative(direction))) return true;
        }
        return false;
    }

    public void spawnGust(Level level, BlockPos pumpPos, Direction dir) {
        Aeronautics.LOGGER.info("A gust of hot air blows {} at {}", dir.name().toLowerCase(java.util.Locale.ROOT), pumpPos.toShortString());
    }

    /** The ways out of the hull from a hole: towards what is neither the balloon's air nor airtight. */
    private Iterable<Direction> findGustDirections(BlockPos pumpPos) {
        List<Direction> out = new ArrayList<>();
        for (Direction direction : Direction.values()) {
            BlockPos next = pumpPos.relative(direction);
            if ((graph == null || !graph.hasBlockAt(next)) && !level.getBlockState(next).is(Aeronautics.AIRTIGHT)) out.add(direction);
        }
        return out;
    }
}
