/*
 * Persistent map from a storage's dimension and packed block position to the time it was first
 * seen outside territory. mark() starts tracking an entry once and never moves its time
 * afterwards. clear() and retainOnly() drop entries, and each change calls setDirty() so the world
 * save writes it. save() and load() round-trip the map through an NBT list, and get() returns the
 * single instance stored with the overworld.
 */
package com.daldanex.moveearth_addtional.s2.nation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 領土の外にある国の倉庫を、ディメンションと座標ごとに追跡する。記録するのは領土の外で初めて見つかった時刻
 */
public final class AbandonedStorageSavedData extends SavedData {
    /**
     * Keys compare by dimension plus BlockPos.asLong(), so two lookups of the same block in the
     * same dimension find one entry.
     */
    public record Key(ResourceLocation dimension, long pos) {
        public static Key of(ResourceLocation dimension, BlockPos pos) {
            return new Key(dimension, pos.asLong());
        }
    }

    /** dimension+pos -> lostAt */
    private final Map<Key, Long> lostAt = new LinkedHashMap<>();

    /** 未逸失倉庫は 0 */
    public long lostAt(ResourceLocation dimension, BlockPos pos) {
        return lostAt.getOrDefault(Key.of(dimension, pos), 0L);
    }

    /** 未追跡の倉庫だけ初回発見時刻を記録する。追跡開始した場合だけ true */
    public boolean mark(Key key, long now) {
        if (lostAt.containsKey(key)) {
            return false;
        }
        // Floored at 1 because a stored time of 0 would read as not lost in
        // AbandonedStoragePolicy. A now of 0 is therefore saved as 1.
        lostAt.put(key, Math.max(1L, now));
        setDirty();
        return true;
    }

    public void clear(Key key) {
        if (lostAt.remove(key) != null) {
            setDirty();
        }
    }

    /** 現在所有されている倉庫の記録だけ残す */
    public void retainOnly(Set<Key> owned) {
        // retainAll reports true only when something was removed, so an unchanged set does not
        // mark the data dirty.
        if (lostAt.keySet().retainAll(owned)) {
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        lostAt.forEach((key, at) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Dimension", key.dimension().toString());
            entry.putLong("Pos", key.pos());
            entry.putLong("LostAt", at);
            list.add(entry);
        });
        tag.put("Abandoned", list);
        return tag;
    }

    public static AbandonedStorageSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        AbandonedStorageSavedData data = new AbandonedStorageSavedData();
        // Entries whose dimension does not parse are dropped on load.
        ListTag list = tag.getList("Abandoned", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            ResourceLocation dimension = ResourceLocation.tryParse(entry.getString("Dimension"));
            if (dimension != null) {
                // Same floor of 1 as mark(), so a loaded entry never reads as not lost.
                data.lostAt.put(new Key(dimension, entry.getLong("Pos")), Math.max(1L, entry.getLong("LostAt")));
            }
        }
        return data;
    }

    public static AbandonedStorageSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(AbandonedStorageSavedData::new, AbandonedStorageSavedData::load, null),
                "moveearth_abandoned_storage"
        );
    }
}
