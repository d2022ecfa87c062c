// Stand-in for Sable's SubLevelHeatMapManager: follows which blocks of a body still hold together.
// Each step finds the body's groups of connected blocks (six sides); when there is more than one, every
// block is assigned its group (subLevelSplits, through splitIndexMap) and split() runs, which keeps the
// largest group in the body and moves each other group into a body of its own, where it stands.
package dev.ryanhcode.sable.sublevel.plot.heat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

public class SubLevelHeatMapManager {
    private final ServerSubLevel subLevel;
    private final Long2IntOpenHashMap subLevelSplits = new Long2IntOpenHashMap();
    private final IntArrayList splitIndexMap = new IntArrayList();
    private int solidCount;

    public SubLevelHeatMapManager(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    /** One tick of the body; true when the body is settled for this tick. */
    public boolean step() {
        ServerLevel level = subLevel.getLevel();
        BoundingBox3i bounds = subLevel.getPlot().getBoundingBox();
        Set<BlockPos> solid = new HashSet<>();
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.getBlockState(pos).isAir()) solid.add(pos);
                }
            }
        }
        solidCount = solid.size();
        List<List<BlockPos>> groups = new ArrayList<>();
        while (!solid.isEmpty()) {
            List<BlockPos> group = new ArrayList<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>(List.of(solid.iterator().next()));
            solid.remove(queue.peek());
            while (!queue.isEmpty()) {
                BlockPos pos = queue.poll();
                group.add(pos);
                for (Direction direction : Direction.values()) {
                    if (solid.remove(pos.relative(direction))) queue.add(pos.relative(direction));
                }
            }
            groups.add(group);
        }
        if (groups.size() <= 1) return true;
        subLevelSplits.clear();
        splitIndexMap.clear();
        for (int index = 0; index < groups.size(); index++) {
            splitIndexMap.add(index);
            for (BlockPos pos : groups.get(index)) subLevelSplits.put(pos.asLong(), index);
        }
        split();
        return true;
    }

    public void split() {
        List<List<BlockPos>> groups = new ArrayList<>();
        for (int index = 0; index < splitIndexMap.size(); index++) groups.add(new ArrayList<>());
        subLevelSplits.forEach((packed, index) -> groups.get(splitIndexMap.getInt(index)).add(BlockPos.of(packed)));
        List<BlockPos> kept = groups.stream().max((a, b) -> Integer.compare(a.size(), b.size())).orElseThrow();
        for (List<BlockPos> group : groups) {
            if (group != kept && !group.isEmpty()) SubLevelAssemblyHelper.splitOff(subLevel, group);
        }
        subLevelSplits.clear();
        splitIndexMap.clear();
    }
}
