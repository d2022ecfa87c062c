/*
 * Maps each nation-owned storage block, identified by dimension and position, to its owning
 * nation, and saves that map in the overworld's data. Readers can look up one position, visit
 * every entry through a Visitor, or count owners inside a box. Positions are kept as BlockPos in
 * memory and as packed longs on disk.
 */
package com.daldanex.moveearth_addtional.s2.nation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** 国の所有する収納（チェストなど）の位置。所有を登録する仕組みはこのコードに無く、ワールドから読む。 */
public final class NationStorageOwnershipSavedData extends SavedData {
    @FunctionalInterface
    public interface Visitor {
        void visit(ResourceLocation dimension, BlockPos pos, UUID ownerNation);
    }

    /**
     * Record equality compares both the dimension and the coordinates, so the same x, y, z in two
     * dimensions are separate entries.
     */
    private record Key(ResourceLocation dimension, BlockPos pos) {}

    /**
     * Insertion order, so forEach and save visit storages in the order they were loaded.
     */
    private final Map<Key, UUID> owners = new LinkedHashMap<>();

    public void forEach(Visitor visitor) {
        owners.forEach((key, owner) -> visitor.visit(key.dimension(), key.pos(), owner));
    }

    /** The owning nation, or null for a storage no nation owns. */
    public UUID owner(ResourceLocation dimension, BlockPos pos) {
        return owners.get(new Key(dimension, pos));
    }

    /** How many storages each nation owns inside the box (corners included). */
    public Map<UUID, Integer> ownersInside(ResourceLocation dimension, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Example: for the box 0..10 on each axis, storages at (0,5,10) and (10,10,0) owned by
        // nation N give N→2, and one at (11,5,5) is outside.
        Map<UUID, Integer> counts = new LinkedHashMap<>();
        owners.forEach((key, owner) -> {
            BlockPos pos = key.pos();
            // Storages in other dimensions are skipped before the bounds test; if min is above max
            // on any axis, nothing matches.
            if (key.dimension().equals(dimension) && pos.getX() >= minX && pos.getX() <= maxX && pos.getY() >= minY
                    && pos.getY() <= maxY && pos.getZ() >= minZ && pos.getZ() <= maxZ) counts.merge(owner, 1, Integer::sum);
        });
        // Empty when no storage lies inside; the result is a new mutable map.
        return counts;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        owners.forEach((key, owner) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Dimension", key.dimension().toString());
            // asLong packs x, y and z into one long, and BlockPos.of unpacks it on load.
            entry.putLong("Pos", key.pos().asLong());
            entry.putUUID("Owner", owner);
            list.add(entry);
        });
        tag.put("Storages", list);
        return tag;
    }

    public static NationStorageOwnershipSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        NationStorageOwnershipSavedData data = new NationStorageOwnershipSavedData();
        ListTag list = tag.getList("Storages", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // Entries without an owner id are skipped.
            if (!entry.hasUUID("Owner")) continue;
            data.owners.put(new Key(ResourceLocation.parse(entry.getString("Dimension")), BlockPos.of(entry.getLong("Pos"))),
                    entry.getUUID("Owner"));
        }
        return data;
    }

    public static NationStorageOwnershipSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(NationStorageOwnershipSavedData::new, NationStorageOwnershipSavedData::load, null),
                "moveearth_storage_ownership");
    }
}
