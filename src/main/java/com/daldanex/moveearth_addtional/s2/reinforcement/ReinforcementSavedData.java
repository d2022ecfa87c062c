/*
 * Keeps a map from block position to reinforcement entry for one dimension, stored in that level's
 * data storage under "moveearth_reinforcements". get(ServerLevel) returns the level's instance,
 * creating an empty one or reading it through load. save writes each entry as a compound of packed
 * position, enabled flag and durability, and load reads the same keys back. Only load fills the
 * map.
 */
package com.daldanex.moveearth_addtional.s2.reinforcement;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** ディメンションごとの補強ブロック。補強する仕組みはこのコードに無く、ワールドから読む。 */
public final class ReinforcementSavedData extends SavedData {
    private final Map<BlockPos, ReinforcementEntry> entries = new HashMap<>();

    /**
     * Empty when nothing is stored at pos; BlockPos equality compares coordinates, so any equal
     * position finds the entry.
     */
    public Optional<ReinforcementEntry> get(BlockPos pos) {
        return Optional.ofNullable(entries.get(pos));
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        entries.forEach((pos, reinforcement) -> {
            CompoundTag entry = new CompoundTag();
            // asLong packs x, y and z into one long, which BlockPos.of in load unpacks.
            entry.putLong("Pos", pos.asLong());
            entry.putBoolean("Enabled", reinforcement.enabled());
            entry.putInt("Durability", reinforcement.durability());
            list.add(entry);
        });
        tag.put("Reinforcements", list);
        return tag;
    }

    public static ReinforcementSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ReinforcementSavedData data = new ReinforcementSavedData();
        // A missing list reads as empty, so a fresh tag loads with no entries.
        ListTag list = tag.getList("Reinforcements", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // Missing keys read as false and 0, giving a disabled entry with no durability; a
            // repeated position keeps the last entry read.
            data.entries.put(BlockPos.of(entry.getLong("Pos")),
                    new ReinforcementEntry(entry.getBoolean("Enabled"), entry.getInt("Durability")));
        }
        return data;
    }

    public static ReinforcementSavedData get(ServerLevel level) {
        // No data fix type is given, so the tag is read back as it was saved.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ReinforcementSavedData::new, ReinforcementSavedData::load, null),
                "moveearth_reinforcements");
    }
}
