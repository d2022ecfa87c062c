/*
 * Persists, per dimension and block position, the attributed source that placed an actuator, kept
 * in the overworld's data storage under a fixed name. put records or clears an owner, find and
 * forget look it up or drop it, and save and load convert the map to and from an NBT list of
 * entries holding dimension, packed position and optional actor and nation UUIDs. Only
 * attributable sources are stored, and reloaded entries come back as ATTRIBUTED.
 */
package com.daldanex.moveearth_addtional.s2.provenance;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class ActuatorOwnershipSavedData extends SavedData {
    /**
     * The position is packed with BlockPos.asLong, so keys compare by value regardless of which
     * BlockPos instance is passed.
     */
    private record Key(ResourceLocation dimension, long pos) {}

    private final Map<Key, ActionSource> owners = new HashMap<>();

    public ActionSource find(ResourceLocation dimension, BlockPos pos) {
        return owners.get(new Key(dimension, pos.asLong()));
    }

    public void forget(ResourceLocation dimension, BlockPos pos) {
        if (owners.remove(new Key(dimension, pos.asLong())) != null) setDirty();
    }

    public void put(ResourceLocation dimension, BlockPos pos, ActionSource source) {
        Key key = new Key(dimension, pos.asLong());
        // A null or non-attributable source removes any existing owner, so passing null clears the
        // position; setDirty runs even when nothing changed.
        if (source != null && source.attributable()) owners.put(key, source);
        else owners.remove(key);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        // The kind is not written; load rebuilds every entry as ATTRIBUTED.
        owners.forEach((key, source) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Dimension", key.dimension().toString());
            entry.putLong("Pos", key.pos());
            if (source.actor() != null) entry.putUUID("Actor", source.actor());
            if (source.nation() != null) entry.putUUID("Nation", source.nation());
            entries.add(entry);
        });
        tag.put("Owners", entries);
        return tag;
    }

    public static ActuatorOwnershipSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ActuatorOwnershipSavedData data = new ActuatorOwnershipSavedData();
        ListTag entries = tag.getList("Owners", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            ResourceLocation dimension = ResourceLocation.tryParse(entry.getString("Dimension"));
            ActionSource source = new ActionSource(
                    entry.hasUUID("Actor") ? entry.getUUID("Actor") : null,
                    entry.hasUUID("Nation") ? entry.getUUID("Nation") : null,
                    ActionSource.Kind.ATTRIBUTED
            );
            // Entries whose dimension fails to parse or that carry neither UUID are dropped
            // without notice.
            if (dimension != null && source.attributable()) {
                data.owners.put(new Key(dimension, entry.getLong("Pos")), source);
            }
        }
        return data;
    }

    public static ActuatorOwnershipSavedData get(MinecraftServer server) {
        // Stored in the overworld whatever dimension the actuator sits in; the factory's null
        // third argument means no data-fixer type is applied.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        ActuatorOwnershipSavedData::new,
                        ActuatorOwnershipSavedData::load,
                        null
                ),
                "moveearth_actuator_ownership"
        );
    }
}
