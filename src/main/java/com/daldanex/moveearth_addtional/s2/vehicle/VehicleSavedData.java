/*
 * Keeps every nation vehicle record, keyed by vehicle id in insertion order, in one overworld
 * record. Lookups go by id or by exact core position, all() gives a copy for loops that remove,
 * and move, restore and remove are the only changes, each marking the data dirty. Records are
 * immutable, so move builds a new record that keeps the nation, placer and health of the old one.
 */
package com.daldanex.moveearth_addtional.s2.vehicle;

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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 国の車両の記録。車両はコアブロックで決まり、コアの位置と、コアを載せた物理ボディ（Sable）を持つ。
 * 車両を作る仕組みはこのコードに無く、ワールドから読む。
 */
public final class VehicleSavedData extends SavedData {
    /** A restored record starts at this health, as a vehicle new from its core would. */
    private static final int FULL_HEALTH = 100;

    /** subLevelId is null while the core stands in the world, on no body. */
    public record VehicleRecord(UUID id, UUID nationId, UUID placedBy, ResourceLocation dimension, BlockPos corePos,
                                UUID subLevelId, int health, int maximumHealth) {}

    private final Map<UUID, VehicleRecord> vehicles = new LinkedHashMap<>();

    public Optional<VehicleRecord> vehicle(UUID id) {
        return Optional.ofNullable(vehicles.get(id));
    }

    /** The vehicle whose core is at the position. */
    public Optional<VehicleRecord> at(ResourceLocation dimension, BlockPos pos) {
        // Matches dimension and exact block position; if two records share a core position, the
        // one added first wins.
        return vehicles.values().stream().filter(record -> record.dimension().equals(dimension) && record.corePos().equals(pos)).findFirst();
    }

    /** A copy, so a caller may remove records while looping over it. */
    public List<VehicleRecord> all() {
        return List.copyOf(vehicles.values());
    }

    /** The record follows its core to a new position and body; the record as it now is. */
    public VehicleRecord move(UUID id, ResourceLocation dimension, BlockPos corePos, UUID subLevelId) {
        // The id must already be recorded, or the reads of old fail with a NullPointerException;
        // replacing under the same key keeps the record's place in the order.
        VehicleRecord old = vehicles.get(id);
        return put(new VehicleRecord(id, old.nationId(), old.placedBy(), dimension, corePos, subLevelId,
                old.health(), old.maximumHealth()));
    }

    /** A record lost while its core lives on, made again from the core. */
    public VehicleRecord restore(UUID id, UUID nationId, UUID placedBy, ResourceLocation dimension, BlockPos corePos,
            UUID subLevelId) {
        // Any record already under this id is replaced and its health lost; health and maximum
        // both start at 100.
        return put(new VehicleRecord(id, nationId, placedBy, dimension, corePos, subLevelId, FULL_HEALTH, FULL_HEALTH));
    }

    public void remove(UUID id) {
        // Marks dirty only when a record was there, so removing an unknown id changes nothing.
        if (vehicles.remove(id) != null) setDirty();
    }

    private VehicleRecord put(VehicleRecord record) {
        vehicles.put(record.id(), record);
        setDirty();
        return record;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (VehicleRecord record : vehicles.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", record.id());
            entry.putUUID("Nation", record.nationId());
            // placedBy and subLevelId may be null, so their tags are written only when set, and
            // load turns an absent tag back into null.
            if (record.placedBy() != null) entry.putUUID("PlacedBy", record.placedBy());
            entry.putString("Dimension", record.dimension().toString());
            entry.putLong("Core", record.corePos().asLong());
            if (record.subLevelId() != null) entry.putUUID("Body", record.subLevelId());
            entry.putInt("Health", record.health());
            entry.putInt("MaxHealth", record.maximumHealth());
            list.add(entry);
        }
        tag.put("Vehicles", list);
        return tag;
    }

    public static VehicleSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        VehicleSavedData data = new VehicleSavedData();
        ListTag list = tag.getList("Vehicles", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // Entries lacking Id or Nation are skipped; a missing Health or MaxHealth reads as 0
            // rather than FULL_HEALTH.
            if (!entry.hasUUID("Id") || !entry.hasUUID("Nation")) continue;
            data.vehicles.put(entry.getUUID("Id"), new VehicleRecord(entry.getUUID("Id"), entry.getUUID("Nation"),
                    entry.hasUUID("PlacedBy") ? entry.getUUID("PlacedBy") : null, ResourceLocation.parse(entry.getString("Dimension")),
                    BlockPos.of(entry.getLong("Core")), entry.hasUUID("Body") ? entry.getUUID("Body") : null,
                    entry.getInt("Health"), entry.getInt("MaxHealth")));
        }
        return data;
    }

    public static VehicleSavedData get(MinecraftServer server) {
        // Stored in the overworld's data storage under this name for vehicles of every dimension.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(VehicleSavedData::new, VehicleSavedData::load, null), "moveearth_vehicles");
    }
}
