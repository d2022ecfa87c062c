/*
 * Holds, server-wide in the overworld's data storage under "moveearth_sieges", four collections:
 * active sieges by id, nations under settlement truce, cores under settlement protection, and
 * reattack blocks keyed by attacking side and defending nation. Every query scans all sieges, so
 * each one costs time in proportion to the number of sieges. Only start, recordAttack and
 * endNationSettlementTruce change state in this code, and each calls setDirty so the storage
 * writes it on the next save. save and load round-trip all four collections through NBT lists, and
 * load drops entries that lack a needed UUID.
 */
package com.daldanex.moveearth_addtional.s2.siege;

import com.daldanex.moveearth_addtional.s2.combat.PeaceTerritoryShieldPolicy;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 攻城・精算休戦・再攻撃の禁止。攻城は国か個人（国に属さないプレイヤー）が、国の核に対して起こす。
 * 攻城の終わり、休戦と保護の始まりはこのコードに無く、ワールドから読む。
 */
public final class SiegeSavedData extends SavedData {
    /**
     * attackerNation is the attacking side: a nation, or for an individual's siege
     * (individualAttacker) the player; the besieged core's land (radius in chunks) is the siege's
     * combat area.
     */
    public record SiegeRecord(UUID id, UUID attackerNation, boolean individualAttacker, UUID defenderNation,
                              UUID coreId, ResourceLocation dimension, BlockPos corePos, int radius,
                              long startedAt, int attacks) {}

    /**
     * SiegeService returns STARTED and RECORDED with a siege, and START_WINDOW_CLOSED and
     * RECOVERY_PROTECTED with a null siege.
     */
    public enum AttemptStatus {STARTED, RECORDED, START_WINDOW_CLOSED, RECOVERY_PROTECTED}

    public record AttemptResult(AttemptStatus status, SiegeRecord siege) {}

    /** A side's attacks on a nation, refused until the epoch second kept with it. */
    private record ReattackBlock(UUID side, UUID defenderNation) {}

    /**
     * Keyed by siege id; SiegeRecord is immutable, so recordAttack replaces the whole value.
     */
    private final Map<UUID, SiegeRecord> sieges = new HashMap<>();
    /**
     * Insertion-ordered, so nationsUnderTruce and save list nations in the order they were read.
     */
    private final Set<UUID> trucedNations = new LinkedHashSet<>();
    private final Set<UUID> protectedCores = new LinkedHashSet<>();
    /**
     * Values are epoch seconds; a pair that is absent reads as 0 in reattackBlockedUntil.
     */
    private final Map<ReattackBlock, Long> reattackBlocks = new HashMap<>();

    public boolean isNationSettlementProtected(UUID nationId) {
        return trucedNations.contains(nationId);
    }

    /** True only when the nation was under a truce, which has now ended. */
    public boolean endNationSettlementTruce(UUID nationId) {
        // remove returns false for a nation not in the set, and then nothing is marked dirty.
        if (!trucedNations.remove(nationId)) return false;
        setDirty();
        return true;
    }

    /** A copy, so a caller may end truces while looping over it. */
    public List<UUID> nationsUnderTruce() {
        return List.copyOf(trucedNations);
    }

    /** Unknown core ids are simply not protected. */
    public boolean isCoreSettlementProtected(UUID coreId) {
        return protectedCores.contains(coreId);
    }

    /** A nation in a siege, attacking or defending, cannot move its capital. */
    public boolean isNationLocked(UUID nationId) {
        // Any siege naming the nation on either side locks it, including a siege by an individual
        // against it.
        return !activeFor(nationId).isEmpty();
    }

    /** The sieges the nation is in, attacking or defending. */
    public List<SiegeRecord> activeFor(UUID nationId) {
        // toList gives an unmodifiable list. A player id passed here also matches the sieges that
        // player runs alone, because attackerNation holds it.
        return sieges.values().stream().filter(siege ->
                nationId.equals(siege.attackerNation()) || nationId.equals(siege.defenderNation())).toList();
    }

    public boolean hasNationSiegeOn(UUID coreId) {
        // Counts only nation-run sieges, while hasRollingSiege counts only individual ones, so
        // both can be true for one core.
        return sieges.values().stream().anyMatch(siege -> siege.coreId().equals(coreId) && !siege.individualAttacker());
    }

    /** Individuals' sieges roll on attack by attack, with no nation behind them. */
    public boolean hasRollingSiege(UUID coreId) {
        return sieges.values().stream().anyMatch(siege -> siege.coreId().equals(coreId) && siege.individualAttacker());
    }

    /**
     * Whether pos lies in the combat area of a siege on the home nation: the besieged core's land,
     * with the radius coreRadius gives now (negative for a core that is gone).
     */
    public boolean combatAt(UUID homeNation, ResourceLocation dimension, BlockPos pos, ToIntFunction<UUID> coreRadius) {
        // Positions are compared by chunk: >> 4 floors, so x = -1 is chunk -1 and x = 17 is chunk
        // 1. The radius comes from the caller for each core rather than from the siege record, so
        // a core that shrank or vanished after the start narrows or drops the area.
        return sieges.values().stream().anyMatch(siege -> siege.defenderNation().equals(homeNation)
                && siege.dimension().equals(dimension)
                && PeaceTerritoryShieldPolicy.insideChunks(pos.getX() >> 4, pos.getZ() >> 4,
                siege.corePos().getX() >> 4, siege.corePos().getZ() >> 4, coreRadius.applyAsInt(siege.coreId())));
    }

    /** Reinforcement gives way inside a siege's combat area. */
    public boolean isReinforcementDisabled(ResourceLocation dimension, BlockPos pos) {
        // Unlike combatAt, this matches the sieges of every defending nation and uses the radius
        // saved when the siege began.
        return sieges.values().stream().anyMatch(siege -> siege.dimension().equals(dimension)
                && PeaceTerritoryShieldPolicy.insideChunks(pos.getX() >> 4, pos.getZ() >> 4,
                siege.corePos().getX() >> 4, siege.corePos().getZ() >> 4, siege.radius()));
    }

    /** The siege this side already has on the core; side is the attacking nation, or else the individual. */
    public Optional<SiegeRecord> siegeOn(UUID coreId, UUID side) {
        // findFirst over a HashMap has no fixed order, but SiegeService starts a new siege only
        // after this finds none, so at most one match is expected.
        return sieges.values().stream().filter(siege -> siege.coreId().equals(coreId)
                && side.equals(siege.attackerNation())).findFirst();
    }

    public void start(SiegeRecord siege) {
        // A record whose id is already stored replaces the old one.
        sieges.put(siege.id(), siege);
        setDirty();
    }

    public SiegeRecord recordAttack(SiegeRecord siege) {
        // Copies every field with attacks one higher, so 3 becomes 4. The map entry under the same
        // id is replaced, so callers must carry on with the returned record and not the old one.
        SiegeRecord next = new SiegeRecord(siege.id(), siege.attackerNation(), siege.individualAttacker(),
                siege.defenderNation(), siege.coreId(), siege.dimension(), siege.corePos(), siege.radius(),
                siege.startedAt(), siege.attacks() + 1);
        sieges.put(next.id(), next);
        setDirty();
        return next;
    }

    /** Epoch second until which the side may not attack the nation again; 0 when it may. */
    public long reattackBlockedUntil(UUID side, UUID defenderNation) {
        // A fresh key works for lookup because record equality compares both UUIDs.
        return reattackBlocks.getOrDefault(new ReattackBlock(side, defenderNation), 0L);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (SiegeRecord siege : sieges.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", siege.id());
            entry.putUUID("AttackerNation", siege.attackerNation());
            entry.putBoolean("Individual", siege.individualAttacker());
            entry.putUUID("Defender", siege.defenderNation());
            entry.putUUID("Core", siege.coreId());
            // Stored as the namespace:path string and parsed back with ResourceLocation.parse in
            // load.
            entry.putString("Dimension", siege.dimension().toString());
            entry.putLong("CorePos", siege.corePos().asLong());
            entry.putInt("Radius", siege.radius());
            entry.putLong("StartedAt", siege.startedAt());
            entry.putInt("Attacks", siege.attacks());
            list.add(entry);
        }
        tag.put("Sieges", list);
        // Both id sets are written as lists of one-key compounds through ids.
        tag.put("Truces", ids(trucedNations));
        tag.put("ProtectedCores", ids(protectedCores));
        ListTag blocks = new ListTag();
        reattackBlocks.forEach((block, until) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Side", block.side());
            entry.putUUID("Defender", block.defenderNation());
            entry.putLong("Until", until);
            blocks.add(entry);
        });
        tag.put("ReattackBlocks", blocks);
        return tag;
    }

    private static ListTag ids(Set<UUID> ids) {
        ListTag list = new ListTag();
        for (UUID id : ids) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", id);
            list.add(entry);
        }
        return list;
    }

    private static void readIds(ListTag list, Set<UUID> into) {
        for (int i = 0; i < list.size(); i++) {
            // A compound without an Id is skipped instead of failing the load.
            if (list.getCompound(i).hasUUID("Id")) into.add(list.getCompound(i).getUUID("Id"));
        }
    }

    public static SiegeSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        SiegeSavedData data = new SiegeSavedData();
        ListTag list = tag.getList("Sieges", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // A siege missing any of its four ids is dropped; missing numeric fields read as 0 and
            // Individual as false.
            if (!entry.hasUUID("Id") || !entry.hasUUID("AttackerNation") || !entry.hasUUID("Defender") || !entry.hasUUID("Core")) continue;
            data.sieges.put(entry.getUUID("Id"), new SiegeRecord(entry.getUUID("Id"),
                    entry.getUUID("AttackerNation"), entry.getBoolean("Individual"),
                    entry.getUUID("Defender"), entry.getUUID("Core"), ResourceLocation.parse(entry.getString("Dimension")),
                    BlockPos.of(entry.getLong("CorePos")), entry.getInt("Radius"), entry.getLong("StartedAt"),
                    entry.getInt("Attacks")));
        }
        readIds(tag.getList("Truces", Tag.TAG_COMPOUND), data.trucedNations);
        readIds(tag.getList("ProtectedCores", Tag.TAG_COMPOUND), data.protectedCores);
        ListTag blocks = tag.getList("ReattackBlocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag entry = blocks.getCompound(i);
            if (entry.hasUUID("Side") && entry.hasUUID("Defender")) {
                // A missing Until reads as 0, the same value reattackBlockedUntil gives when no
                // block exists.
                data.reattackBlocks.put(new ReattackBlock(entry.getUUID("Side"), entry.getUUID("Defender")), entry.getLong("Until"));
            }
        }
        return data;
    }

    public static SiegeSavedData get(MinecraftServer server) {
        // Kept in the overworld only, so one instance serves every dimension; each record carries
        // its own dimension.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(SiegeSavedData::new, SiegeSavedData::load, null), "moveearth_sieges");
    }
}
