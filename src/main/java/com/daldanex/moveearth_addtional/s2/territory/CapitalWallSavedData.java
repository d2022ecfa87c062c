/*
 * Stores the last wall measurement for each capital core id, server-wide in the overworld's data
 * storage under "moveearth_capital_walls". put replaces the measurement and returns the earlier
 * one so a caller can compare old and new, and remove marks the data dirty only when something was
 * actually removed. Entries keep insertion order. save writes the weak points as packed positions,
 * and load rebuilds them as an unmodifiable list and skips any entry without a core id.
 */
package com.daldanex.moveearth_addtional.s2.territory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** 首都の核ごとに、最後に数えた壁の厚さ。 */
public final class CapitalWallSavedData extends SavedData {
    /**
     * layers: the fewest solid blocks between the core and the outside; atLeast when the count
     * stopped at the target, so the wall may be thicker. weakPoints lie on that thinnest way out,
     * from the core outward.
     */
    public record Wall(int layers, boolean atLeast, List<BlockPos> weakPoints, long updatedMillis) {
        /**
         * Strict: 3 layers against a target of 3 is not below. A count that stopped at the target
         * has layers equal to it, so an atLeast wall is never below its target.
         */
        public boolean below(int target) {
            return layers < target;
        }
    }

    private final Map<UUID, Wall> walls = new LinkedHashMap<>();

    public Optional<Wall> get(UUID coreId) {
        return Optional.ofNullable(walls.get(coreId));
    }

    /** Gives the wall stored before, if any. */
    public Optional<Wall> put(UUID coreId, Wall wall) {
        // Marks dirty even when the new wall equals the old one.
        Optional<Wall> previous = Optional.ofNullable(walls.put(coreId, wall));
        setDirty();
        return previous;
    }

    public void remove(UUID coreId) {
        if (walls.remove(coreId) != null) setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        walls.forEach((core, wall) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Core", core);
            entry.putInt("Layers", wall.layers());
            entry.putBoolean("AtLeast", wall.atLeast());
            ListTag weak = new ListTag();
            for (BlockPos pos : wall.weakPoints()) {
                CompoundTag point = new CompoundTag();
                point.putLong("Pos", pos.asLong());
                weak.add(point);
            }
            entry.put("WeakPoints", weak);
            entry.putLong("Updated", wall.updatedMillis());
            list.add(entry);
        });
        tag.put("Walls", list);
        return tag;
    }

    public static CapitalWallSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        CapitalWallSavedData data = new CapitalWallSavedData();
        ListTag list = tag.getList("Walls", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (!entry.hasUUID("Core")) continue;
            List<BlockPos> weak = new ArrayList<>();
            ListTag points = entry.getList("WeakPoints", Tag.TAG_COMPOUND);
            // Points are read in saved order, which keeps the core-outward order of the thinnest
            // path.
            for (int j = 0; j < points.size(); j++) weak.add(BlockPos.of(points.getCompound(j).getLong("Pos")));
            data.walls.put(entry.getUUID("Core"), new Wall(entry.getInt("Layers"), entry.getBoolean("AtLeast"),
                    List.copyOf(weak), entry.getLong("Updated")));
        }
        return data;
    }

    public static CapitalWallSavedData get(MinecraftServer server) {
        // One instance serves all dimensions, since walls are keyed only by core UUID.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(CapitalWallSavedData::new, CapitalWallSavedData::load, null), "moveearth_capital_walls");
    }
}
