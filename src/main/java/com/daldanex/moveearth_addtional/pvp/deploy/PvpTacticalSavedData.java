/*
 * Keeps scanned tactical maps by id in a persistent world data object and converts them to and
 * from NBT. put and remove mark the object dirty so the server writes it out. save stores each
 * map's geometry fields plus its compressed cells under one Maps compound, and load reverses that,
 * skipping entries that fail to decode. get(server) fetches or creates the single instance from
 * the overworld's data storage under a fixed name.
 */
package com.daldanex.moveearth_addtional.pvp.deploy;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent store of the scanned tactical maps, keyed by map id. Lives in the
 * overworld data storage; map cells are stored as small deflated blobs.
 */
public final class PvpTacticalSavedData extends SavedData {
    private final Map<String, PvpTacticalMap> maps = new HashMap<>();

    /**
     * Returns an empty Optional when the id is unknown.
     */
    public Optional<PvpTacticalMap> get(String mapId) {
        return Optional.ofNullable(maps.get(mapId));
    }

    /**
     * Replaces any earlier map with the same id.
     */
    public void put(PvpTacticalMap map) {
        maps.put(map.mapId(), map);
        setDirty();
    }

    /**
     * The store is marked dirty only when an entry actually existed.
     */
    public void remove(String mapId) {
        if (maps.remove(mapId) != null) {
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag all = new CompoundTag();
        // The map id becomes the compound key and is not written inside the entry; load restores
        // it from the key.
        maps.forEach((id, map) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Version", map.version());
            entry.putInt("OriginX", map.originX());
            entry.putInt("OriginZ", map.originZ());
            entry.putInt("CellSize", map.cellSize());
            entry.putInt("Width", map.width());
            entry.putInt("Depth", map.depth());
            entry.putInt("BaseY", map.baseY());
            // Colors and heights are saved as one deflated array, which fromCompressed splits
            // again on load.
            entry.putByteArray("Data", map.compressed());
            all.put(id, entry);
        });
        tag.put("Maps", all);
        return tag;
    }

    public static PvpTacticalSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        PvpTacticalSavedData data = new PvpTacticalSavedData();
        // getCompound yields an empty tag when Maps is absent, so a store without saved maps loads
        // as empty.
        CompoundTag all = tag.getCompound("Maps");
        for (String id : all.getAllKeys()) {
            CompoundTag entry = all.getCompound(id);
            try {
                // A missing Width or Depth reads as 0, which fromCompressed rejects, so such an
                // entry is dropped like a corrupt one.
                data.maps.put(id, PvpTacticalMap.fromCompressed(id,
                        entry.getLong("Version"),
                        entry.getInt("OriginX"),
                        entry.getInt("OriginZ"),
                        entry.getInt("CellSize"),
                        entry.getInt("Width"),
                        entry.getInt("Depth"),
                        entry.getInt("BaseY"),
                        entry.getByteArray("Data")));
            } catch (IllegalArgumentException ignored) {
                // A corrupt blob must not block world loading; the map can be rescanned.
            }
        }
        return data;
    }

    public static PvpTacticalSavedData get(MinecraftServer server) {
        // The first factory argument creates an empty store when nothing is saved, and the second
        // decodes an existing one. The data-fixer type is passed as null.
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                PvpTacticalSavedData::new, PvpTacticalSavedData::load, null), "moveearth_pvp_tactical");
    }
}
