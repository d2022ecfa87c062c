/*
 * Holds every battle map, keyed by id, in the overworld's saved data. A sorted map keeps listing
 * and saving in id order. addOrUpdate replaces any map with the same id and marks the data dirty
 * so the game writes it. save turns each map into a compound: the optional corners and zone become
 * positions packed into longs, and the deploy points become a list. load rebuilds the records from
 * that form.
 */
package com.daldanex.moveearth_addtional.pvp.map;

import com.daldanex.moveearth_addtional.pvp.PvpTeam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** The battle maps, by id. Their points and zones are read from the world; the wand sets corners. */
public final class PvpMapSavedData extends SavedData {
    /**
     * The TreeMap keeps ids sorted, which all and save rely on, and each id holds exactly one map.
     */
    private final Map<String, PvpMapDefinition> maps = new TreeMap<>();

    public Optional<PvpMapDefinition> getById(String id) {
        // An unknown id gives an empty Optional, not null.
        return Optional.ofNullable(maps.get(id));
    }

    /** In id order. */
    public List<PvpMapDefinition> all() {
        return List.copyOf(maps.values());
    }

    public void addOrUpdate(PvpMapDefinition map) {
        // Any map already stored under the same id is replaced. Without setDirty the change would
        // not be written to disk.
        maps.put(map.id(), map);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (PvpMapDefinition map : maps.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", map.id());
            entry.putString("Name", map.displayName());
            // A corner or zone that is not set leaves its key out, and load reads a missing key
            // back as null.
            putPos(entry, "Corner1", map.corner1());
            putPos(entry, "Corner2", map.corner2());
            putPos(entry, "ZoneMin", map.zoneMin());
            putPos(entry, "ZoneMax", map.zoneMax());
            ListTag points = new ListTag();
            for (PvpMapDefinition.DeployPoint point : map.points()) {
                CompoundTag pointTag = new CompoundTag();
                pointTag.putLong("Id", point.id());
                pointTag.putString("Name", point.name());
                // Teams are stored by enum name.
                pointTag.putString("Team", point.team().name());
                // Each position is packed into one long with BlockPos.asLong and unpacked again
                // with BlockPos.of.
                pointTag.putLong("Pos", point.pos().asLong());
                points.add(pointTag);
            }
            entry.put("Points", points);
            list.add(entry);
        }
        tag.put("Maps", list);
        return tag;
    }

    private static void putPos(CompoundTag tag, String key, BlockPos pos) {
        if (pos != null) tag.putLong(key, pos.asLong());
    }

    private static BlockPos pos(CompoundTag tag, String key) {
        // A key that is present is decoded, and a missing one gives null, which mirrors putPos.
        return tag.contains(key) ? BlockPos.of(tag.getLong(key)) : null;
    }

    public static PvpMapSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        PvpMapSavedData data = new PvpMapSavedData();
        ListTag list = tag.getList("Maps", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            List<PvpMapDefinition.DeployPoint> points = new ArrayList<>();
            ListTag pointList = entry.getList("Points", Tag.TAG_COMPOUND);
            for (int p = 0; p < pointList.size(); p++) {
                CompoundTag point = pointList.getCompound(p);
                // Any team name other than BLUE, including a missing one, loads as RED.
                points.add(new PvpMapDefinition.DeployPoint(point.getLong("Id"), point.getString("Name"),
                        "BLUE".equals(point.getString("Team")) ? PvpTeam.BLUE : PvpTeam.RED, BlockPos.of(point.getLong("Pos"))));
            }
            // The points are copied into an unmodifiable list, so a loaded map's points cannot
            // change. If the tag repeats an Id, the last entry wins.
            data.maps.put(entry.getString("Id"), new PvpMapDefinition(entry.getString("Id"), entry.getString("Name"),
                    pos(entry, "Corner1"), pos(entry, "Corner2"), List.copyOf(points), pos(entry, "ZoneMin"), pos(entry, "ZoneMax")));
        }
        return data;
    }

    public static PvpMapSavedData get(MinecraftServer server) {
        // The key names this data in the overworld's storage, separate from the loadout and reward
        // data.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PvpMapSavedData::new, PvpMapSavedData::load, null), "moveearth_pvp_maps");
    }
}
