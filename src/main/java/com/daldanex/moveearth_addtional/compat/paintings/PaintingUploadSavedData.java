/*
 * Keeps upload counts per player in overworld saved data under one fixed name. Each entry holds
 * the day id of the player's last counted upload and the count for that day. Old days are never
 * purged: usedToday reads them as zero, and record overwrites them.
 */
package com.daldanex.moveearth_addtional.compat.paintings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class PaintingUploadSavedData extends SavedData {
    /**
     * One player's latest counted day and how many uploads were made on it.
     */
    private record Count(String day, int count) {}

    private final Map<UUID, Count> counts = new HashMap<>();

    public int usedToday(UUID player, String today) {
        Count count = counts.get(player);
        return count == null ? 0 : PaintingUploadPolicy.usedToday(count.day(), count.count(), today);
    }

    public void record(UUID player, String today) {
        // A new day restarts the count: an entry of (dayA, 3) recorded on dayB becomes (dayB, 1).
        counts.put(player, new Count(today, usedToday(player, today) + 1));
        // Marking dirty makes the next world save write the change.
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        counts.forEach((player, count) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Player", player);
            entry.putString("Day", count.day());
            entry.putInt("Count", count.count());
            list.add(entry);
        });
        tag.put("Uploads", list);
        return tag;
    }

    public static PaintingUploadSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        PaintingUploadSavedData data = new PaintingUploadSavedData();
        ListTag list = tag.getList("Uploads", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // Entries without a player UUID are skipped.
            if (entry.hasUUID("Player")) {
                data.counts.put(entry.getUUID("Player"),
                        new Count(entry.getString("Day"), entry.getInt("Count")));
            }
        }
        return data;
    }

    public static PaintingUploadSavedData get(MinecraftServer server) {
        // Loads the stored data if present, otherwise creates an empty instance; both paths return
        // the same instance for the server's overworld storage afterwards.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PaintingUploadSavedData::new,
                        PaintingUploadSavedData::load, null),
                "moveearth_painting_uploads");
    }
}
