/*
 * Stores nation recovery episodes by id in the overworld's saved data and answers whether a nation
 * is still inside its protection window. Lookups scan the episodes for the nation's first one not
 * ended, then compare its protectedUntil with the caller's open-time now. Waiving rewrites the
 * episode with waived set and leaves the window unchanged.
 */
package com.daldanex.moveearth_addtional.s2.recovery;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 国の再建期間。再建中の国は開放時間で protectedUntil まで攻城から守られ、保護は放棄できる。
 * 再建期間を始め、終える仕組みはこのコードに無く、ワールドから読む。
 */
public final class NationRecoverySavedData extends SavedData {
    /** protectedUntil is open-time ticks (OpenTimeService); an ended recovery is kept as history. */
    public record Episode(UUID id, UUID nationId, long protectedUntil, boolean waived, boolean ended) {}

    /**
     * Keyed by episode id in insertion order; lookups by nation scan every value.
     */
    private final Map<UUID, Episode> episodes = new LinkedHashMap<>();

    /** The nation's running recovery whose protection window still lasts at openNow, waived or not. */
    public Optional<Episode> eligibleForNation(UUID nationId, long openNow) {
        // The bound is exclusive: with protectedUntil 1000, openNow 999 qualifies and 1000 does
        // not.
        return activeForNation(nationId).filter(episode -> openNow < episode.protectedUntil());
    }

    /** The nation's running recovery, whether or not its protection still lasts. */
    public Optional<Episode> activeForNation(UUID nationId) {
        // Scans every episode and takes the first unended match in insertion order.
        return episodes.values().stream()
                .filter(episode -> episode.nationId().equals(nationId) && !episode.ended())
                .findFirst();
    }

    public boolean protectionWaived(UUID episodeId) {
        Episode episode = episodes.get(episodeId);
        // An unknown episode id reads as not waived.
        return episode != null && episode.waived();
    }

    public void waiveProtection(UUID episodeId) {
        // computeIfPresent leaves the map unchanged for an unknown id; id, nation, window and
        // ended carry over.
        episodes.computeIfPresent(episodeId, (id, episode) ->
                new Episode(id, episode.nationId(), episode.protectedUntil(), true, episode.ended()));
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Episode episode : episodes.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", episode.id());
            entry.putUUID("Nation", episode.nationId());
            entry.putLong("ProtectedUntil", episode.protectedUntil());
            entry.putBoolean("Waived", episode.waived());
            entry.putBoolean("Ended", episode.ended());
            list.add(entry);
        }
        tag.put("Episodes", list);
        return tag;
    }

    public static NationRecoverySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        NationRecoverySavedData data = new NationRecoverySavedData();
        ListTag list = tag.getList("Episodes", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // Entries without an episode id or nation id are skipped.
            if (!entry.hasUUID("Id") || !entry.hasUUID("Nation")) continue;
            // A missing ProtectedUntil loads as 0, so the window reads as over for any openNow of
            // 0 or more; missing flags load as false.
            data.episodes.put(entry.getUUID("Id"), new Episode(entry.getUUID("Id"), entry.getUUID("Nation"),
                    entry.getLong("ProtectedUntil"), entry.getBoolean("Waived"), entry.getBoolean("Ended")));
        }
        return data;
    }

    public static NationRecoverySavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(NationRecoverySavedData::new, NationRecoverySavedData::load, null),
                "moveearth_nation_recovery");
    }
}
