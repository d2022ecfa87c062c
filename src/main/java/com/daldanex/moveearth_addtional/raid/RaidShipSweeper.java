/*
 * Every 100 server ticks, walks each level's Sable sub-levels and works out which raid each body
 * belongs to. It looks first at an integer in the body's user-data tag, then at its name, then at
 * the body it split from. Each body with a raid id is removed when RaidShipCleanupPolicy.remove
 * says so, given whether the raid is still active and whether the body is bound to a live vehicle.
 * tag and inherit write the id into user data ahead of time, and raidId writes back any id it
 * finds, so pieces keep their raid after the parent is gone. A failure in one level is logged, and
 * the other levels are still swept.
 */
package com.daldanex.moveearth_addtional.raid;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.compat.vehicle.SableVehicleTopology;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.List;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Removes left-over Sable bodies of airship raids. */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class RaidShipSweeper {
    /**
     * Key of the integer raid id inside a body's user-data tag.
     */
    static final String RAID_ID = "MoveEarthRaidShip";

    private static final int CHECK_INTERVAL_TICKS = 100;

    private RaidShipSweeper() {
    }

    /**
     * True only when the body resolves to a raid id and that raid is still active. Resolving can
     * also tag the body as a side effect of raidId.
     */
    public static boolean isActiveBody(ServerSubLevelContainer container, ServerSubLevel subLevel) {
        OptionalInt raidId = raidId(container, subLevel);
        return raidId.isPresent() && AirshipRaidManager.isActiveRaid(raidId.getAsInt());
    }

    public static void tag(ServerSubLevel subLevel, int raidId) {
        CompoundTag current = subLevel.getUserDataTag();
        // The existing tag is copied rather than edited in place, and any other keys survive. A
        // body with no tag gets a fresh one.
        CompoundTag next = current == null ? new CompoundTag() : current.copy();
        next.putInt(RAID_ID, raidId);
        subLevel.setUserDataTag(next);
    }

    /**
     * Finds the body that contains pastePos and gives the new body the same raid id. Nothing
     * changes when no body contains that position, when the position lies in the new body itself,
     * or when the containing body has no raid id.
     */
    public static void inherit(ServerLevel level, BlockPos pastePos, ServerSubLevel newSubLevel) {
        // Both runtime errors and linkage errors from the Sable calls are only logged, so a split
        // never fails because of this marking.
        try {
            if (!(Sable.HELPER.getContaining(level, pastePos) instanceof ServerSubLevel parent)
                    || parent == newSubLevel) {
                return;
            }
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) {
                return;
            }
            OptionalInt raidId = raidId(container, parent);
            if (raidId.isPresent()) {
                tag(newSubLevel, raidId.getAsInt());
            }
        } catch (RuntimeException | LinkageError failure) {
            Moveearth_addtional.LOGGER.warn("Could not mark a piece split off a raid airship", failure);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // For example, the sweep runs at tick 200 and tick 300 but not at tick 250.
        if (event.getServer().getTickCount() % CHECK_INTERVAL_TICKS != 0) {
            return;
        }
        for (ServerLevel level : event.getServer().getAllLevels()) {
            try {
                sweep(level);
            } catch (RuntimeException | LinkageError failure) {
                Moveearth_addtional.LOGGER.error("Raid airship cleanup failed in {}",
                        level.dimension().location(), failure);
            }
        }
    }

    private static void sweep(ServerLevel level) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return;
        }
        // Works on a copy, so removing bodies inside the loop does not change the collection being
        // iterated.
        List<ServerSubLevel> bodies = List.copyOf(container.getAllSubLevels());
        // Every id is read first, so a piece still finds the parent that this sweep removes.
        bodies.forEach(body -> raidId(container, body));
        for (ServerSubLevel subLevel : bodies) {
            // A body already marked removed is skipped, so it is not removed a second time.
            if (subLevel.isRemoved()) {
                continue;
            }
            OptionalInt raidId = raidId(container, subLevel);
            if (raidId.isEmpty()) {
                continue;
            }
            boolean active = AirshipRaidManager.isActiveRaid(raidId.getAsInt());
            boolean controlled = SableVehicleTopology.boundToLiveVehicle(level, subLevel);
            // Removal depends only on these two flags. Bodies without a raid id never reach this
            // check.
            if (!RaidShipCleanupPolicy.remove(active, controlled)) {
                continue;
            }
            Moveearth_addtional.LOGGER.info("Removing left-over airship body {} of raid #{} in {}",
                    subLevel.getUniqueId(), raidId.getAsInt(), level.dimension().location());
            container.removeSubLevel(subLevel, SubLevelRemovalReason.REMOVED);
        }
    }

    /**
     * Returns empty when neither the body nor its direct parent yields an id. Only one level of
     * split parent is consulted, not the parent's own parent.
     */
    private static OptionalInt raidId(ServerSubLevelContainer container, ServerSubLevel subLevel) {
        CompoundTag tag = subLevel.getUserDataTag();
        if (tag != null && tag.contains(RAID_ID)) {
            return OptionalInt.of(tag.getInt(RAID_ID));
        }
        // Untagged bodies fall back to their name, then to the body they split from.
        OptionalInt found = RaidShipCleanupPolicy.raidIdFromName(subLevel.getName());
        if (found.isEmpty() && subLevel.getSplitFromSubLevel() != null) {
            // The parent must still be present in the container. If it has already been deleted,
            // this branch finds nothing.
            if (container.getSubLevel(subLevel.getSplitFromSubLevel()) instanceof ServerSubLevel parent) {
                CompoundTag parentTag = parent.getUserDataTag();
                if (parentTag != null && parentTag.contains(RAID_ID)) {
                    found = OptionalInt.of(parentTag.getInt(RAID_ID));
                } else {
                    found = RaidShipCleanupPolicy.raidIdFromName(parent.getName());
                }
            }
        }
        // Writes the found id back into the body, so later lookups take the first branch and no
        // longer need the parent.
        found.ifPresent(id -> tag(subLevel, id));
        return found;
    }
}
