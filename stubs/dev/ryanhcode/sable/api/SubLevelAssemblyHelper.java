// Stand-in for Sable's SubLevelAssemblyHelper: turns blocks of the level into a physics body. The
// blocks, with their block entities' data, move into a new plot, kept around the plot's center block
// as they stood around the origin; the body's pose shows them where they stood.
package dev.ryanhcode.sable.api;

import java.util.List;
import java.util.UUID;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public final class SubLevelAssemblyHelper {
    private SubLevelAssemblyHelper() {
    }

    /** The bounds given are the caller's search box; the body's own box is that of the blocks moved. */
    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos origin, Iterable<BlockPos> positions,
            BoundingBox3ic bounds) {
        return move(level, origin, positions, Vec3.atCenterOf(origin), null);
    }

    /** Stand-in for a split: blocks of a body's plot become a body of their own, where they stand. */
    public static ServerSubLevel splitOff(ServerSubLevel parent, List<BlockPos> plotBlocks) {
        BlockPos origin = plotBlocks.getFirst();
        return move(parent.getLevel(), origin, plotBlocks,
                parent.logicalPose().transformPosition(Vec3.atCenterOf(origin)), parent.getUniqueId());
    }

    private static ServerSubLevel move(ServerLevel level, BlockPos origin, Iterable<BlockPos> positions, Vec3 worldOrigin,
            UUID splitFrom) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        LevelPlot plot = container.allocatePlot(origin.getY());
        BlockPos center = plot.getCenterBlock();
        int dx = center.getX() - origin.getX();
        int dy = center.getY() - origin.getY();
        int dz = center.getZ() - origin.getZ();
        BoundingBox3i box = null;
        for (BlockPos pos : positions) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            BlockEntity entity = level.getBlockEntity(pos);
            CompoundTag data = entity == null ? null : entity.saveWithoutMetadata(level.registryAccess());
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            BlockPos to = pos.offset(dx, dy, dz);
            level.setBlock(to, state, 3);
            if (data != null && level.getBlockEntity(to) != null) level.getBlockEntity(to).loadWithComponents(data, level.registryAccess());
            box = box == null ? BoundingBox3i.of(to, to) : new BoundingBox3i(Math.min(box.minX(), to.getX()),
                    Math.min(box.minY(), to.getY()), Math.min(box.minZ(), to.getZ()), Math.max(box.maxX(), to.getX()),
                    Math.max(box.maxY(), to.getY()), Math.max(box.maxZ(), to.getZ()));
        }
        plot.setBoundingBox(box == null ? BoundingBox3i.of(center, center) : box);
        Vec3 plotOrigin = Vec3.atCenterOf(center);
        ServerSubLevel body = new ServerSubLevel(UUID.randomUUID(), level, plot,
                new Pose3d(new Vector3d(worldOrigin.x, worldOrigin.y, worldOrigin.z), new Vector3d(plotOrigin.x, plotOrigin.y, plotOrigin.z)),
                splitFrom);
        container.add(body);
        return body;
    }
}
