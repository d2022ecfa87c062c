/*
 * Keeps, for each grave UUID, an ownership record and the last dimension and position where the
 * grave block was placed, and saves both as one list in the overworld's saved data. remember
 * creates an entry only once. placed acts only on graves that are already remembered, and unlocks
 * them through the policy when they are moved outside home territory. Each change calls setDirty
 * so the game writes the data out.
 */
package com.daldanex.moveearth_addtional.compat.yigd;

import java.util.HashMap;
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

/** Persistent national owner registry keyed by YIGD grave UUID. */
public final class GraveOwnershipSavedData extends SavedData {
    private static final String ID = "moveearth_grave_ownership";

    private final Map<UUID, GraveAccessPolicy.Ownership> graves = new HashMap<>();
    /**
     * May lack an entry for a grave that was never placed, and save writes it only alongside a
     * graves entry.
     */
    private final Map<UUID, Placement> placements = new HashMap<>();

    public GraveAccessPolicy.Ownership find(UUID id) {
        return graves.get(id);
    }

    /** Stores the first ownership seen for a grave; later calls keep and return the existing entry. */
    public GraveAccessPolicy.Ownership remember(UUID id, GraveAccessPolicy.Ownership ownership) {
        GraveAccessPolicy.Ownership previous = graves.putIfAbsent(id, ownership);
        if (previous == null) {
            setDirty();
        }
        return previous == null ? ownership : previous;
    }

    /** Records a new physical placement of a known grave; placement outside the home territory unlocks it. */
    public void placed(UUID id, ResourceLocation dimension, BlockPos pos, boolean insideHomeTerritory) {
        GraveAccessPolicy.Ownership previous = graves.get(id);
        // Placements for graves with no remembered ownership are dropped, so this map never
        // outgrows graves.
        if (previous == null) {
            return;
        }
        Placement placement = new Placement(dimension, pos.immutable());
        // put returns the previous placement. If that equals the new one, the grave has not moved
        // and nothing changes.
        if (placement.equals(placements.put(id, placement))) {
            return;
        }
        // The new position has to be saved even when the ownership stays the same.
        setDirty();
        // An unlocked record stays unlocked, so a later placement back inside home territory does
        // not lock it again.
        GraveAccessPolicy.Ownership updated = previous.placed(insideHomeTerritory);
        if (!updated.equals(previous)) {
            graves.put(id, updated);
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        graves.forEach((id, ownership) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Grave", id);
            entry.putUUID("Player", ownership.player());
            if (ownership.nation() != null) {
                entry.putUUID("Nation", ownership.nation());
            }
            entry.putBoolean("Unlocked", ownership.unlocked());
            Placement placement = placements.get(id);
            if (placement != null) {
                entry.putString("Dimension", placement.dimension().toString());
                // The position is packed with asLong and unpacked with BlockPos.of in load.
                entry.putLong("Position", placement.pos().asLong());
            }
            list.add(entry);
        });
        tag.put("Graves", list);
        return tag;
    }

    public static GraveOwnershipSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        GraveOwnershipSavedData data = new GraveOwnershipSavedData();
        ListTag list = tag.getList("Graves", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // Entries missing the grave or player UUID are skipped, and a missing Unlocked tag
            // reads as false.
            if (entry.hasUUID("Grave") && entry.hasUUID("Player")) {
                data.graves.put(entry.getUUID("Grave"), new GraveAccessPolicy.Ownership(
                        entry.getUUID("Player"),
                        entry.hasUUID("Nation") ? entry.getUUID("Nation") : null,
                        entry.getBoolean("Unlocked")));
                // A placement is restored only when Dimension parses as a resource location, so
                // entries saved without one get no placement.
                ResourceLocation dimension = ResourceLocation.tryParse(entry.getString("Dimension"));
                if (dimension != null) {
                    data.placements.put(entry.getUUID("Grave"), new Placement(dimension, BlockPos.of(entry.getLong("Position"))));
                }
            }
        }
        return data;
    }

    public static GraveOwnershipSavedData get(MinecraftServer server) {
        // Always stored in the overworld's data storage under one id, so all dimensions share one
        // registry.
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(GraveOwnershipSavedData::new, GraveOwnershipSavedData::load, null), ID);
    }

    private record Placement(ResourceLocation dimension, BlockPos pos) {
    }
}
