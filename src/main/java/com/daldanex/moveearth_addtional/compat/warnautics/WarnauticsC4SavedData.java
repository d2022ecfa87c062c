/*
 * Persists, for each level, a map from block position to the charge there, holding its placer and
 * nation ids, either of which may be null. save writes one compound per entry, with the position
 * as a packed long and only the ids that are present. load reads the entries back and turns any
 * missing id into null. get returns the level's instance, creating an empty one the first time.
 */
package com.daldanex.moveearth_addtional.compat.warnautics;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** ディメンションごとの設置済みC4と、その設置者・国。C4を設置する仕組みはこのコードに無く、ワールドから読む。 */
public final class WarnauticsC4SavedData extends SavedData {
    public record Charge(UUID placerId, UUID nationId) {}

    /**
     * Lookups go by BlockPos equality, so peek finds a charge from any equal position, not only
     * the instance that was stored.
     */
    private final Map<BlockPos, Charge> charges = new HashMap<>();

    /** The charge at the position, or null; looking does not use it up. */
    public Charge peek(BlockPos pos) {
        return charges.get(pos);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        charges.forEach((pos, charge) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Pos", pos.asLong());
            // Null ids are left out of the entry instead of being written, because putUUID cannot
            // store null; load then reads an absent key back as null.
            if (charge.placerId() != null) entry.putUUID("Placer", charge.placerId());
            if (charge.nationId() != null) entry.putUUID("Nation", charge.nationId());
            list.add(entry);
        });
        tag.put("Charges", list);
        return tag;
    }

    public static WarnauticsC4SavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        WarnauticsC4SavedData data = new WarnauticsC4SavedData();
        ListTag list = tag.getList("Charges", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            data.charges.put(BlockPos.of(entry.getLong("Pos")), new Charge(entry.hasUUID("Placer") ? entry.getUUID("Placer") : null,
                    entry.hasUUID("Nation") ? entry.getUUID("Nation") : null));
        }
        return data;
    }

    public static WarnauticsC4SavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(WarnauticsC4SavedData::new, WarnauticsC4SavedData::load, null), "moveearth_warnautics_c4");
    }
}
