// Stand-in for Sable's ServerSubLevelContainer: the bodies of a server level, kept with the level's
// saved data, with the observers mods add. The level ticks it: each body's heat map steps.
package dev.ryanhcode.sable.api.sublevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public class ServerSubLevelContainer extends SavedData implements SubLevelContainer {
    private final ServerLevel level;
    private final Map<UUID, ServerSubLevel> bodies = new LinkedHashMap<>();
    private final List<SubLevelObserver> observers = new ArrayList<>();
    private int nextPlot;

    private ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
    }

    static ServerSubLevelContainer of(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(() -> new ServerSubLevelContainer(level),
                (tag, registries) -> load(level, tag), null), "sable_sublevels");
    }

    @Override
    public List<ServerSubLevel> getAllSubLevels() {
        return List.copyOf(bodies.values());
    }

    @Override
    public SubLevel getSubLevel(UUID id) {
        return bodies.get(id);
    }

    /** A destroyed body's blocks go with it; an unloaded one keeps them. */
    @Override
    public void removeSubLevel(SubLevel subLevel, SubLevelRemovalReason reason) {
        if (bodies.remove(subLevel.getUniqueId()) == null) return;
        subLevel.markRemoved();
        if (reason == SubLevelRemovalReason.REMOVED) {
            BoundingBox3i box = subLevel.getPlot().getBoundingBox();
            for (int x = box.minX(); x <= box.maxX(); x++) {
                for (int y = box.minY(); y <= box.maxY(); y++) {
                    for (int z = box.minZ(); z <= box.maxZ(); z++) level.removeBlock(new BlockPos(x, y, z), false);
                }
            }
        }
        setDirty();
        List.copyOf(observers).forEach(observer -> observer.onSubLevelRemoved(subLevel, reason));
    }

    @Override
    public void addObserver(SubLevelObserver observer) {
        observers.add(observer);
    }

    /** A new plot, at the given height, for a body about to be made. */
    public LevelPlot allocatePlot(int centerY) {
        return new LevelPlot(level, nextPlot++, centerY, new BoundingBox3i(0, 0, 0, 0, 0, 0));
    }

    public void add(ServerSubLevel body) {
        bodies.put(body.getUniqueId(), body);
        setDirty();
        List.copyOf(observers).forEach(observer -> observer.onSubLevelAdded(body));
    }

    public void tick() {
        for (ServerSubLevel body : getAllSubLevels()) {
            if (!body.isRemoved()) body.getHeatMapManager().step();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (ServerSubLevel body : bodies.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", body.getUniqueId());
            if (body.getName() != null) entry.putString("Name", body.getName());
            if (body.getSplitFromSubLevel() != null) entry.putUUID("SplitFrom", body.getSplitFromSubLevel());
            if (body.getUserDataTag() != null) entry.put("UserData", body.getUserDataTag());
            LevelPlot plot = body.getPlot();
            BoundingBox3i box = plot.getBoundingBox();
            entry.putInt("Plot", plot.index());
            entry.putIntArray("Bounds", new int[]{box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ()});
            entry.putLong("Center", plot.getCenterBlock().asLong());
            Vector3d world = body.logicalPose().worldOrigin();
            entry.putLong("WorldOrigin", BlockPos.containing(world.x, world.y, world.z).asLong());
            list.add(entry);
        }
        tag.put("SubLevels", list);
        tag.putInt("NextPlot", nextPlot);
        return tag;
    }

    private static ServerSubLevelContainer load(ServerLevel level, CompoundTag tag) {
        ServerSubLevelContainer container = new ServerSubLevelContainer(level);
        container.nextPlot = tag.getInt("NextPlot");
        ListTag list = tag.getList("SubLevels", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int[] b = entry.getIntArray("Bounds");
            BlockPos center = BlockPos.of(entry.getLong("Center"));
            LevelPlot plot = new LevelPlot(level, entry.getInt("Plot"), center.getY(), new BoundingBox3i(b[0], b[1], b[2], b[3], b[4], b[5]));
            Vec3 world = Vec3.atCenterOf(BlockPos.of(entry.getLong("WorldOrigin")));
            Vec3 plotOrigin = Vec3.atCenterOf(center);
            ServerSubLevel body = new ServerSubLevel(entry.getUUID("Id"), level, plot,
                    new Pose3d(new Vector3d(world.x, world.y, world.z), new Vector3d(plotOrigin.x, plotOrigin.y, plotOrigin.z)),
                    entry.hasUUID("SplitFrom") ? entry.getUUID("SplitFrom") : null);
            if (entry.contains("Name")) body.setName(entry.getString("Name"));
            if (entry.contains("UserData")) body.setUserDataTag(entry.getCompound("UserData"));
            container.bodies.put(body.getUniqueId(), body);
        }
        return container;
    }
}
