/*
 * Keeps the ordered list of loadout definitions as saved data in the overworld's storage. Each
 * loadout is written as an Id, Color, Name and Weapons compound under Loadouts, and read back in
 * the same order. get is the way in: on first use it loads the stored data, or starts an empty
 * list when there is none.
 */
package com.daldanex.moveearth_addtional.pvp.loadout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** The loadouts offered in matches, in order. Read from the world: their editor is not in this code. */
public final class PvpLoadoutSavedData extends SavedData {
    /**
     * save writes this list in order and load restores it in order, so callers of all see loadouts
     * in this order.
     */
    private final List<PvpLoadoutDefinition> loadouts = new ArrayList<>();

    public List<PvpLoadoutDefinition> all() {
        // Callers get an unmodifiable snapshot, so changing it never reaches the stored list.
        return List.copyOf(loadouts);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (PvpLoadoutDefinition loadout : loadouts) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", loadout.id());
            entry.putInt("Color", loadout.color());
            entry.putString("Name", loadout.displayName());
            entry.putString("Weapons", loadout.weaponSummary());
            list.add(entry);
        }
        tag.put("Loadouts", list);
        return tag;
    }

    public static PvpLoadoutSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        PvpLoadoutSavedData data = new PvpLoadoutSavedData();
        // A missing Loadouts key yields an empty list, so a new or empty tag loads as no loadouts.
        ListTag list = tag.getList("Loadouts", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            data.loadouts.add(new PvpLoadoutDefinition(entry.getString("Id"), entry.getInt("Color"),
                    entry.getString("Name"), entry.getString("Weapons")));
        }
        return data;
    }

    public static PvpLoadoutSavedData get(MinecraftServer server) {
        // The key names this data in the overworld's storage, and later calls get the same
        // instance back.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PvpLoadoutSavedData::new, PvpLoadoutSavedData::load, null), "moveearth_pvp_loadouts");
    }
}
