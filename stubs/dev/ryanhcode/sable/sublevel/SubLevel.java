// Stand-in for Sable's SubLevel: a physics body, a group of blocks kept in a plot of its level and
// shown in the world where its pose puts them. It has an id, an optional name, the body it split off
// from, and a user-data tag where mods keep their own marks.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class SubLevel {
    private final UUID id;
    private final Level level;
    private final LevelPlot plot;
    private final Pose3d pose;
    private final UUID splitFrom;
    private String name;
    private CompoundTag userData;
    private boolean removed;

    public SubLevel(UUID id, Level level, LevelPlot plot, Pose3d pose, UUID splitFrom) {
        this.id = id;
        this.level = level;
        this.plot = plot;
        this.pose = pose;
        this.splitFrom = splitFrom;
    }

    public UUID getUniqueId() {
        return id;
    }

    public Level getLevel() {
        return level;
    }

    public LevelPlot getPlot() {
        return plot;
    }

    public Pose3d logicalPose() {
        return pose;
    }

    /** The box the body takes up in the world. */
    public BoundingBox3i boundingBox() {
        BoundingBox3i bounds = plot.getBoundingBox();
        return bounds.moved((int) Math.floor(pose.worldOrigin().x - pose.plotOrigin().x),
                (int) Math.floor(pose.worldOrigin().y - pose.plotOrigin().y),
                (int) Math.floor(pose.worldOrigin().z - pose.plotOrigin().z));
    }

    public UUID getSplitFromSubLevel() {
        return splitFrom;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Null until a mod sets one. */
    public CompoundTag getUserDataTag() {
        return userData;
    }

    public void setUserDataTag(CompoundTag userData) {
        this.userData = userData;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void markRemoved() {
        removed = true;
    }
}
