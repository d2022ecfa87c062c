/*
 * Keeps every nation core with its type, state and radius, the set of cores last found open, and
 * each nation's capital relocation cooldown, all in one record stored with the overworld. Land
 * control is worked out on demand: controllingCore filters working cores whose square of chunks
 * covers the position and picks the nearest, and the nation and storage lookups build on it. The
 * closure checks feed open or sealed state in through setSealed, and swapCapital reads that state
 * through capitalSwapCandidate before it trades the two cores' roles. Every change calls setDirty
 * so the world save writes it.
 */
package com.daldanex.moveearth_addtional.s2.territory;

import com.daldanex.moveearth_addtional.config.S2TerritoryConfig;
import com.daldanex.moveearth_addtional.s2.combat.PeaceTerritoryShieldPolicy;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 国の核（首都と前哨基地）と、核が治める土地。設定中でない核は、核のチャンクから半径 radius
 * チャンクの正方形を治め、重なる所は近い核が治める。核を建てる仕組みはこのコードに無く、ワールドから読む。
 */
public final class TerritorySavedData extends SavedData {
    public enum CoreType {CAPITAL, OUTPOST}

    public enum CoreState {CONFIGURING, ACTIVE}

    /** radius is in chunks. */
    public record CoreRecord(UUID id, UUID nationId, CoreType type, ResourceLocation dimension, BlockPos pos,
                             int radius, CoreState state) {}

    /**
     * Insertion order is kept, so cores(), save and the first match found by core() follow the
     * order records were added; a role swap puts new values under the same keys and does not
     * reorder them.
     */
    private final Map<UUID, CoreRecord> cores = new LinkedHashMap<>();
    /** Cores whose last closure check found them open; a core never checked counts as sealed. */
    private final Set<UUID> openCores = new HashSet<>();
    /** Open-time tick from which each nation may move its capital again. */
    private final Map<UUID, Long> relocationAvailableAt = new HashMap<>();

    public Collection<CoreRecord> cores() {
        return List.copyOf(cores.values());
    }

    public Optional<CoreRecord> coreById(UUID id) {
        return Optional.ofNullable(cores.get(id));
    }

    public Optional<CoreRecord> core(ResourceLocation dimension, BlockPos pos) {
        return cores.values().stream().filter(core -> core.dimension().equals(dimension) && core.pos().equals(pos)).findFirst();
    }

    /**
     * Only cores outside CONFIGURING and in the same dimension count. Block coordinates become
     * chunk coordinates by >> 4, which floors negatives: x -1 and x -16 are both chunk -1, x -17
     * is chunk -2. The square's radius is whatever NationUpkeepService derives from the nation and
     * the stored radius. Where squares overlap, the core nearest in horizontal block distance
     * wins; on a tie Stream.min keeps the earlier core in insertion order.
     */
    public Optional<CoreRecord> controllingCore(MinecraftServer server, ResourceLocation dimension, BlockPos pos) {
        return cores.values().stream()
                .filter(core -> core.state() != CoreState.CONFIGURING && core.dimension().equals(dimension)
                        && PeaceTerritoryShieldPolicy.insideChunks(pos.getX() >> 4, pos.getZ() >> 4,
                        core.pos().getX() >> 4, core.pos().getZ() >> 4,
                        NationUpkeepService.effectiveTerritoryRadius(server, core.nationId(), core.radius())))
                .min(Comparator.comparingLong(core -> horizontalDistanceSqr(core.pos(), pos)));
    }

    public Optional<UUID> controllingNation(MinecraftServer server, ResourceLocation dimension, BlockPos pos) {
        return controllingCore(server, dimension, pos).map(CoreRecord::nationId);
    }

    /**
     * Height is ignored; the squares are taken as long so a difference of 50,000 blocks, whose
     * square passes the int range, still compares correctly.
     */
    private static long horizontalDistanceSqr(BlockPos a, BlockPos b) {
        long dx = a.getX() - b.getX();
        long dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    /** Storage at the position counts as the nation's when the nation controls the land there. */
    public boolean allowsStorage(MinecraftServer server, UUID nationId, ResourceLocation dimension, BlockPos pos) {
        // False when no core controls the position, since an empty Optional never matches.
        return controllingNation(server, dimension, pos).filter(nationId::equals).isPresent();
    }

    /** Chunks inside the land of the nation's working cores, each counted once where lands overlap. */
    public int controlledChunkCount(UUID nationId) {
        // Uses the stored radius, not the effective one, over a square of side 2r+1: radius 2
        // gives 25 chunks. The dimension in each key keeps equal chunk coordinates in two
        // dimensions apart, while chunks shared by two of the nation's cores are added once.
        Set<String> chunks = new HashSet<>();
        for (CoreRecord core : cores.values()) {
            if (!core.nationId().equals(nationId) || core.state() == CoreState.CONFIGURING) continue;
            int x = core.pos().getX() >> 4;
            int z = core.pos().getZ() >> 4;
            for (int dx = -core.radius(); dx <= core.radius(); dx++) {
                for (int dz = -core.radius(); dz <= core.radius(); dz++) chunks.add(core.dimension() + " " + (x + dx) + " " + (z + dz));
            }
        }
        return chunks.size();
    }

    public int activeOutpostCount(UUID nationId) {
        // Configuring outposts and the capital are left out.
        return (int) cores.values().stream().filter(core -> core.nationId().equals(nationId)
                && core.type() == CoreType.OUTPOST && core.state() == CoreState.ACTIVE).count();
    }

    public boolean sealed(UUID coreId) {
        // True for any id never marked open, unknown ids included.
        return !openCores.contains(coreId);
    }

    /** Kept by the closure checks (TerritoryClosureRecheckManager). */
    void setSealed(UUID coreId, boolean sealed) {
        // remove and add report whether the set changed, so the data is only marked dirty on a
        // real change of state.
        if (sealed ? openCores.remove(coreId) : openCores.add(coreId)) setDirty();
    }

    public long capitalRelocationRemaining(UUID nationId, long openNow) {
        // A nation that never relocated has 0 as its available-from tick.
        return CapitalRelocationPolicy.remaining(openNow, relocationAvailableAt.getOrDefault(nationId, 0L));
    }

    /**
     * Whether the nation's capital may trade places with the target, an active outpost of the same
     * nation; both must have been found sealed. No vault model is in the code, so the vault checks
     * pass, and loading is the caller's to check. Unknown ids, NONE among them, are invalid targets.
     */
    public CapitalRelocationPolicy.Result capitalSwapCandidate(UUID nationId, UUID capitalId, UUID targetId) {
        CoreRecord capital = cores.get(capitalId);
        CoreRecord target = cores.get(targetId);
        // All of these must hold: two different recorded cores, both of this nation, the first a
        // capital and the second an active outpost. The sealed checks run only for such a pair, so
        // a bad pair never reads closure state.
        boolean eligibleProperPair = capital != null && target != null && !capitalId.equals(targetId)
                && capital.nationId().equals(nationId) && target.nationId().equals(nationId)
                && capital.type() == CoreType.CAPITAL && target.type() == CoreType.OUTPOST
                && target.state() == CoreState.ACTIVE;
        return CapitalRelocationPolicy.candidate(eligibleProperPair, eligibleProperPair && sealed(capitalId) && sealed(targetId), true, false, true);
    }

    /** The one change of a relocation: the two cores trade roles and the nation's cooldown starts. */
    public CapitalRelocationPolicy.Result swapCapital(UUID nationId, UUID capitalId, UUID targetId, long openNow) {
        // The cooldown is checked first, so a nation still waiting gets COOLDOWN even when the
        // pair is also invalid.
        if (capitalRelocationRemaining(nationId, openNow) > 0L) return CapitalRelocationPolicy.Result.COOLDOWN;
        CapitalRelocationPolicy.Result candidate = capitalSwapCandidate(nationId, capitalId, targetId);
        if (candidate != CapitalRelocationPolicy.Result.READY) return candidate;
        // Records are immutable, so each role change builds a new record and puts it back under
        // its existing key.
        cores.put(capitalId, withType(cores.get(capitalId), CoreType.OUTPOST));
        cores.put(targetId, withType(cores.get(targetId), CoreType.CAPITAL));
        // Example: with openNow 100,000 and a cooldown of 72,000 ticks, the nation may move again
        // from tick 172,000.
        relocationAvailableAt.put(nationId, openNow + S2TerritoryConfig.capitalRelocationCooldownTicks());
        setDirty();
        return CapitalRelocationPolicy.Result.SUCCESS;
    }

    private static CoreRecord withType(CoreRecord core, CoreType type) {
        return new CoreRecord(core.id(), core.nationId(), type, core.dimension(), core.pos(), core.radius(), core.state());
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (CoreRecord core : cores.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", core.id());
            entry.putUUID("Nation", core.nationId());
            entry.putString("Type", core.type().name());
            entry.putString("Dimension", core.dimension().toString());
            entry.putLong("Pos", core.pos().asLong());
            entry.putInt("Radius", core.radius());
            entry.putString("State", core.state().name());
            // Open is written per core, so ids in openCores that have no core record are not
            // saved.
            entry.putBoolean("Open", openCores.contains(core.id()));
            list.add(entry);
        }
        tag.put("Cores", list);
        ListTag relocations = new ListTag();
        relocationAvailableAt.forEach((nation, at) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Nation", nation);
            entry.putLong("AvailableAt", at);
            relocations.add(entry);
        });
        tag.put("CapitalRelocations", relocations);
        return tag;
    }

    public static TerritorySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        TerritorySavedData data = new TerritorySavedData();
        ListTag list = tag.getList("Cores", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            Optional<CoreType> type = named(CoreType.values(), entry.getString("Type"));
            Optional<CoreState> state = named(CoreState.values(), entry.getString("State"));
            // Entries lacking an Id or Nation UUID are skipped before anything is built; a missing
            // Radius reads as 0 through getInt.
            if (!entry.hasUUID("Id") || !entry.hasUUID("Nation") || type.isEmpty() || state.isEmpty()) continue;
            data.cores.put(entry.getUUID("Id"), new CoreRecord(entry.getUUID("Id"), entry.getUUID("Nation"), type.get(),
                    ResourceLocation.parse(entry.getString("Dimension")), BlockPos.of(entry.getLong("Pos")),
                    entry.getInt("Radius"), state.get()));
            if (entry.getBoolean("Open")) data.openCores.add(entry.getUUID("Id"));
        }
        ListTag relocations = tag.getList("CapitalRelocations", Tag.TAG_COMPOUND);
        for (int i = 0; i < relocations.size(); i++) {
            CompoundTag entry = relocations.getCompound(i);
            // A relocation entry without AvailableAt reads as tick 0, the same as a nation with no
            // entry at all.
            if (entry.hasUUID("Nation")) data.relocationAvailableAt.put(entry.getUUID("Nation"), entry.getLong("AvailableAt"));
        }
        return data;
    }

    /** Unknown names give empty, and the entry is dropped. */
    private static <E extends Enum<E>> Optional<E> named(E[] values, String name) {
        return Arrays.stream(values).filter(value -> value.name().equals(name)).findFirst();
    }

    public static TerritorySavedData get(MinecraftServer server) {
        // One record for the whole server, kept in the overworld's data storage under this name
        // whatever dimension the cores are in; computeIfAbsent loads it the first time or makes an
        // empty one.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(TerritorySavedData::new, TerritorySavedData::load, null), "moveearth_territory");
    }
}
