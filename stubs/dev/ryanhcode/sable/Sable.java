// Stand-in for Sable's dev.ryanhcode.sable.Sable: the physics engine's entry point. Sable keeps the
// blocks of its physics bodies in a grid of plots far out in each level (LevelPlot); HELPER finds the
// body a position or an entity is in.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {
    }

    public static final class Helper {
        public boolean isInPlotGrid(Level level, int chunkX, int chunkZ) {
            return chunkX >= LevelPlot.GRID_CHUNK && chunkZ >= LevelPlot.GRID_CHUNK;
        }

        /** The live body whose plot holds the position, or null. */
        public SubLevel getContaining(Level level, BlockPos pos) {
            var container = SubLevelContainer.getContainer(level);
            if (container == null) return null;
            for (SubLevel body : container.getAllSubLevels()) {
                if (!body.isRemoved() && body.getPlot().contains(pos.getX() >> 4, pos.getZ() >> 4)) return body;
            }
            return null;
        }

        public SubLevel getContaining(Entity entity) {
            return getContaining(entity.level(), entity.blockPosition());
        }

        /** Stand-in only: the plot position of a body's block that its pose shows at the world position. */
        public BlockPos plotPositionAt(Level level, BlockPos world) {
            var container = SubLevelContainer.getContainer(level);
            if (container == null) return null;
            for (SubLevel body : container.getAllSubLevels()) {
                Pose3d pose = body.logicalPose();
                BlockPos plot = world.offset((int) Math.floor(pose.plotOrigin().x - pose.worldOrigin().x),
                        (int) Math.floor(pose.plotOrigin().y - pose.worldOrigin().y),
                        (int) Math.floor(pose.plotOrigin().z - pose.worldOrigin().z));
                if (!body.isRemoved() && body.getPlot().getBoundingBox().contains(plot) && !level.getBlockState(plot).isAir()) return plot;
            }
            return null;
        }
    }
}
