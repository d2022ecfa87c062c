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

    public Optional<ReinforcementEntry> get(BlockPos pos) {
        return Optional.ofNullable(entries.get(pos));
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        entries.forEach((pos, entry) -> {
            CompoundTag item = new CompoundTag();
            item.putLong("Pos", pos.asLong());
            item.putBoolean("Enabled", entry.enabled());
            item.putInt("Durability", entry.durability());
            list.add(item);
        });
        tag.put("Reinforcements", list);
        return tag;
    }

    public static ReinforcementSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ReinforcementSavedData data = new ReinforcementSavedData();
        ListTag list = tag.getList("Reinforcements", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag item = list.getCompound(i);
            data.entries.put(BlockPos.of(item.getLong("Pos")),
                    new ReinforcementEntry(item.getBoolean("Enabled"), item.getInt("Durability")));
        }
        return data;
    }

    public static ReinforcementSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ReinforcementSavedData::new, ReinforcementSavedData::load, null),
                "moveearth_reinforcements");
    }
}
