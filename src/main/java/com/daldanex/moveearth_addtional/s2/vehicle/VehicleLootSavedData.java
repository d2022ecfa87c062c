/*
 * Holds loot grants as a plain list of vehicle, player and expiry entries in one overworld record.
 * revoke and prune are the only ways entries leave, and each marks the data dirty only when
 * something was removed; prune takes the current open time and a check of whether each vehicle is
 * still recorded.
 */
package com.daldanex.moveearth_addtional.s2.vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** 撃破した車両の積み荷を回収する許可。許可を出す仕組みはこのコードに無く、ワールドから読む。 */
public final class VehicleLootSavedData extends SavedData {
    /** expiresAt is open-time ticks (OpenTimeService). */
    public record Grant(UUID vehicleId, UUID player, long expiresAt) {}

    /**
     * A list, not a map: one vehicle may hold grants for several players, and nothing stops the
     * same grant appearing twice.
     */
    private final List<Grant> grants = new ArrayList<>();

    /** Every grant on the vehicle goes. */
    public void revoke(UUID vehicleId) {
        if (grants.removeIf(grant -> grant.vehicleId().equals(vehicleId))) setDirty();
    }

    /** Drops grants that ran out by openNow or whose vehicle is no longer recorded; how many went. */
    public int prune(long openNow, Predicate<UUID> vehicleExists) {
        int before = grants.size();
        // Expiry is inclusive: a grant with expiresAt 500 is gone when openNow is 500. The return
        // is the size drop, so 5 grants down to 3 gives 2.
        grants.removeIf(grant -> grant.expiresAt() <= openNow || !vehicleExists.test(grant.vehicleId()));
        if (grants.size() != before) setDirty();
        return before - grants.size();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Grant grant : grants) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Vehicle", grant.vehicleId());
            entry.putUUID("Player", grant.player());
            entry.putLong("ExpiresAt", grant.expiresAt());
            list.add(entry);
        }
        tag.put("Grants", list);
        return tag;
    }

    public static VehicleLootSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        VehicleLootSavedData data = new VehicleLootSavedData();
        ListTag list = tag.getList("Grants", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (entry.hasUUID("Vehicle") && entry.hasUUID("Player")) {
                // An entry without ExpiresAt reads as 0, so the first prune with openNow 0 or more
                // drops it.
                data.grants.add(new Grant(entry.getUUID("Vehicle"), entry.getUUID("Player"), entry.getLong("ExpiresAt")));
            }
        }
        return data;
    }

    public static VehicleLootSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(VehicleLootSavedData::new, VehicleLootSavedData::load, null), "moveearth_vehicle_loot");
    }
}
