/*
 * Keeps, for each server level, the set of positions where a player placed a water source, and
 * saves that set in the level's data storage under one key. The place handler adds positions,
 * contains tests a position and forget removes one. Each real change marks the data dirty so that
 * the next save writes it. Instances come from get, which creates an empty set or rebuilds a saved
 * one through load.
 */
package com.daldanex.moveearth_addtional.compat.mekanism;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/** The water sources players placed with a bucket, per level: the only water that washes radiation off. */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class CleanWaterSavedData extends SavedData {
    /**
     * Positions are stored as BlockPos.asLong values, so placing water twice at one spot changes
     * nothing and does not mark the data dirty.
     */
    private final Set<Long> placed = new HashSet<>();

    public boolean contains(BlockPos pos) {
        return placed.contains(pos.asLong());
    }

    public void forget(BlockPos pos) {
        if (placed.remove(pos.asLong())) setDirty();
    }

    /** Last, so only water that stays placed is recorded. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Only placements by players on the server count, and only when the placed state holds a
        // water source; flowing water is ignored.
        if (event.getEntity() instanceof Player && event.getLevel() instanceof ServerLevel level
                && event.getState().getFluidState().is(FluidTags.WATER) && event.getState().getFluidState().isSource()) {
            CleanWaterSavedData data = get(level);
            if (data.placed.add(event.getPos().asLong())) data.setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (long pos : placed) {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Pos", pos);
            list.add(entry);
        }
        tag.put("Placed", list);
        return tag;
    }

    public static CleanWaterSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        CleanWaterSavedData data = new CleanWaterSavedData();
        ListTag list = tag.getList("Placed", Tag.TAG_COMPOUND);
        // A missing Placed list reads as empty, so a fresh tag gives an empty set.
        for (int i = 0; i < list.size(); i++) data.placed.add(list.getCompound(i).getLong("Pos"));
        return data;
    }

    public static CleanWaterSavedData get(ServerLevel level) {
        // The data is keyed per level, so each dimension keeps its own set; the null third factory
        // argument means no data fixer runs on load.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(CleanWaterSavedData::new, CleanWaterSavedData::load, null),
                "moveearth_clean_water");
    }
}
