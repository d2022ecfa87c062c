/*
 * Keeps a list of notices for each nation in the overworld's saved data, newest first and capped
 * at KEPT_PER_NATION. add pushes to the front and trims the oldest, while notices hands out a
 * copy. save flattens all the lists into one NBT list tagged by nation, and load regroups it in
 * the same order.
 */
package com.daldanex.moveearth_addtional.s2.notification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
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

/** 国ごとのお知らせ。新しい順に最大100件を残す。 */
public final class NationNotificationSavedData extends SavedData {
    private static final int KEPT_PER_NATION = 100;

    public enum EventType {SYSTEM, VEHICLE_DESTROYED}

    /** dimension and pos are null for a notice about no place; lines are its plain text. */
    public record Notice(EventType type, long atMillis, ResourceLocation dimension, BlockPos pos, List<String> lines) {}

    /**
     * A nation's list is created on its first notice and keeps the newest at index 0.
     */
    private final Map<UUID, List<Notice>> notices = new LinkedHashMap<>();

    public void add(UUID nationId, Notice notice) {
        List<Notice> list = notices.computeIfAbsent(nationId, id -> new ArrayList<>());
        // The newest goes to the front; with 100 kept, the 101st add drops the oldest from the
        // end, so the size never goes above 100.
        list.addFirst(notice);
        if (list.size() > KEPT_PER_NATION) list.removeLast();
        setDirty();
    }

    /** Newest first. */
    public List<Notice> notices(UUID nationId) {
        // An unknown nation gives an empty list; the copy is unmodifiable and does not change with
        // later adds.
        return List.copyOf(notices.getOrDefault(nationId, List.of()));
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // One flat list; each entry repeats its nation id so load can regroup the entries.
        notices.forEach((nation, entries) -> {
            for (Notice notice : entries) {
                CompoundTag entry = new CompoundTag();
                entry.putUUID("Nation", nation);
                entry.putString("Type", notice.type().name());
                entry.putLong("At", notice.atMillis());
                // Dimension and Pos are written only when present, and load checks contains to
                // restore null for a missing one.
                if (notice.dimension() != null) entry.putString("Dimension", notice.dimension().toString());
                if (notice.pos() != null) entry.putLong("Pos", notice.pos().asLong());
                ListTag lines = new ListTag();
                for (String line : notice.lines()) {
                    // Each line is wrapped in its own compound under Text.
                    CompoundTag text = new CompoundTag();
                    text.putString("Text", line);
                    lines.add(text);
                }
                entry.put("Lines", lines);
                list.add(entry);
            }
        });
        tag.put("Notices", list);
        return tag;
    }

    public static NationNotificationSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        NationNotificationSavedData data = new NationNotificationSavedData();
        ListTag list = tag.getList("Notices", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // Matches the type by name; an unknown or missing type gives null and skips the entry,
            // as does a missing nation id.
            EventType type = Arrays.stream(EventType.values()).filter(value -> value.name().equals(entry.getString("Type")))
                    .findFirst().orElse(null);
            if (!entry.hasUUID("Nation") || type == null) continue;
            List<String> lines = new ArrayList<>();
            ListTag saved = entry.getList("Lines", Tag.TAG_COMPOUND);
            for (int j = 0; j < saved.size(); j++) lines.add(saved.getCompound(j).getString("Text"));
            // Appending in file order restores the newest-first order that save wrote.
            data.notices.computeIfAbsent(entry.getUUID("Nation"), id -> new ArrayList<>()).add(new Notice(type,
                    entry.getLong("At"), entry.contains("Dimension") ? ResourceLocation.parse(entry.getString("Dimension")) : null,
                    entry.contains("Pos") ? BlockPos.of(entry.getLong("Pos")) : null, List.copyOf(lines)));
        }
        return data;
    }

    public static NationNotificationSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(NationNotificationSavedData::new, NationNotificationSavedData::load, null),
                "moveearth_nation_notifications");
    }
}
