/*
 * Persistent store of each nation's tax percent and the time of its last raise, read through
 * rate() and updated through set(). Nations without an entry, and a null id, read as 0% and never
 * raised. save() and load() round-trip the map as an NBT list, and get() returns one instance
 * stored with the overworld.
 */
package com.daldanex.moveearth_addtional.s2.nation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 国ごとの国税率(0..30%)と、最後に引き上げた時刻
 */
public final class NationTaxSavedData extends SavedData {
    public record Rate(int percent, long lastRaisedAt) {
        static final Rate NONE = new Rate(0, 0L);
    }

    private final Map<UUID, Rate> rates = new LinkedHashMap<>();

    public Rate rate(UUID nationId) {
        return nationId == null ? Rate.NONE : rates.getOrDefault(nationId, Rate.NONE);
    }

    public int percent(UUID nationId) {
        return rate(nationId).percent();
    }

    public void set(UUID nationId, int percent, long now) {
        if (nationId == null) {
            return;
        }
        Rate before = rate(nationId);
        int clamped = NationTaxPolicy.clamp(percent);
        // The raise time moves only when the new percent is higher; a cut keeps the old time. For
        // example, raising 10 to 20 at time t and then cutting to 5 still blocks another raise
        // until the cooldown from t ends.
        rates.put(nationId, new Rate(clamped, clamped > before.percent() ? now : before.lastRaisedAt()));
        setDirty();
    }

    public void removeNation(UUID nationId) {
        if (nationId != null && rates.remove(nationId) != null) {
            setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        rates.forEach((nation, rate) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Nation", nation);
            entry.putInt("Percent", rate.percent());
            entry.putLong("LastRaisedAt", rate.lastRaisedAt());
            list.add(entry);
        });
        tag.put("Rates", list);
        return tag;
    }

    public static NationTaxSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        NationTaxSavedData data = new NationTaxSavedData();
        ListTag list = tag.getList("Rates", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (entry.hasUUID("Nation")) {
                // Entries without a Nation UUID are skipped. Stored percents are clamped again,
                // and negative times load as 0, which the policy treats as never raised.
                data.rates.put(entry.getUUID("Nation"), new Rate(
                        NationTaxPolicy.clamp(entry.getInt("Percent")),
                        Math.max(0L, entry.getLong("LastRaisedAt"))));
            }
        }
        return data;
    }

    public static NationTaxSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(NationTaxSavedData::new, NationTaxSavedData::load, null),
                "moveearth_nation_tax");
    }
}
