/*
 * Keeps vehicle records in VehicleSavedData in line with the vehicle core block entities inside
 * Sable bodies on the server. Each post-server tick attaches one Observer per body container; the
 * Observer queues added and removed bodies as Pending entries with a due tick, and drainRemovals
 * and drainHeals act on the entries whose tick has come. heal compares the cores in a body's plot
 * with the records in both directions and re-stamps the body's nation tag. sweep runs every 6000
 * ticks, prunes salvage grants and counts consecutive missing-core sweeps before lose drops a
 * record. All static state is shared across the server and cleared when it stops.
 */
package com.daldanex.moveearth_addtional.compat.vehicle;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.block.entity.VehicleCoreBlockEntity;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.s2.nation.NationStorageOwnershipSavedData;
import com.daldanex.moveearth_addtional.s2.notification.NationNotificationSavedData;
import com.daldanex.moveearth_addtional.s2.notification.NationNotificationService;
import com.daldanex.moveearth_addtional.s2.time.OpenTimeService;
import com.daldanex.moveearth_addtional.s2.vehicle.VehicleIntegrityPolicy;
import com.daldanex.moveearth_addtional.s2.vehicle.VehicleLootSavedData;
import com.daldanex.moveearth_addtional.s2.vehicle.VehicleSavedData;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelObserver;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Keeps the vehicle records and the cores inside Sable bodies in agreement.
 * Bodies are healed a short while after they appear, records of removed
 * bodies are dropped, and a periodic sweep re-checks every record and prunes
 * salvage grants.
 */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class VehicleIntegrityService {
    /** Ticks to wait after a body is added before healing it. */
    private static final int HEAL_DELAY_TICKS = 40;
    /** Ticks to wait before acting on a body's removal. */
    private static final int REMOVAL_DELAY_TICKS = 20;
    /** Full reconciliation cadence: five minutes. Also prunes grants. */
    private static final int SWEEP_INTERVAL_TICKS = 6000;
    /** Cap the per-tick work so a burst of added bodies cannot stall the tick. */
    private static final int HEALS_PER_TICK = 8;

    /**
     * A queued body event; due is the server tick at or after which it is handled. Each queue uses
     * one fixed delay and tick only grows within a run, so entries sit in due order and a drain
     * can stop at the first entry that is not yet due.
     */
    private record Pending(ResourceKey<Level> dimension, UUID bodyId, long due) {
    }

    /**
     * Containers that already carry an Observer, held with weak keys so the set does not keep a
     * container alive.
     */
    private static final Set<Object> OBSERVED = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Both queues are filled by Observer callbacks and by observe, and emptied by the drains;
     * every access synchronizes on the deque itself.
     */
    private static final ArrayDeque<Pending> HEALS = new ArrayDeque<>();
    private static final ArrayDeque<Pending> REMOVALS = new ArrayDeque<>();
    /**
     * Body ids already healed from the queue. sweep removes an id before healing that body again
     * directly.
     */
    private static final Set<UUID> HEALED = new HashSet<>();
    /**
     * Consecutive sweeps in which each vehicle's core was missing from its
     * loaded body. Process-local: a restart resets the count.
     */
    private static final Map<UUID, Integer> STRIKES = new HashMap<>();
    /**
     * Volatile because Observer reads it to compute due ticks, while onServerTick writes it.
     */
    private static volatile long tick;

    private VehicleIntegrityService() {
    }

    /**
     * Counts from one heal call. drainHeals logs only when changed() is true, meaning any count is
     * above zero or the tag was stamped.
     */
    public record Report(int relinked, int ghosts, int restored, boolean stamped) {
        public boolean changed() {
            return relinked > 0 || ghosts > 0 || restored > 0 || stamped;
        }
    }

    /**
     * One Observer per container, bound to that container's dimension. Sub-levels that are not
     * ServerSubLevel are ignored.
     */
    private static final class Observer implements SubLevelObserver {
        private final ResourceKey<Level> dimension;

        private Observer(ResourceKey<Level> dimension) {
            this.dimension = dimension;
        }

        @Override
        public void onSubLevelAdded(final SubLevel subLevel) {
            if (subLevel instanceof ServerSubLevel) {
                synchronized (HEALS) {
                    // A body added at tick 1000 is due at 1040, so it is healed on the first drain
                    // at or after that tick.
                    HEALS.add(new Pending(this.dimension, subLevel.getUniqueId(), tick + HEAL_DELAY_TICKS));
                }
            }
        }

        @Override
        public void onSubLevelRemoved(final SubLevel subLevel, final SubLevelRemovalReason reason) {
            // Only the REMOVED reason is queued; any other removal reason queues nothing.
            if (reason == SubLevelRemovalReason.REMOVED && subLevel instanceof ServerSubLevel) {
                synchronized (REMOVALS) {
                    REMOVALS.add(new Pending(this.dimension, subLevel.getUniqueId(), tick + REMOVAL_DELAY_TICKS));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(final ServerTickEvent.Post event) {
        final MinecraftServer server = event.getServer();
        // Set before anything else, so observers and drains in this tick use the current count.
        tick = server.getTickCount();
        try {
            for (final ServerLevel level : server.getAllLevels()) {
                // Called for every level on every tick; OBSERVED makes repeat calls return at
                // once.
                observe(level);
            }
            // Removals are drained before heals in the same tick.
            drainRemovals(server);
            drainHeals(server);
            // Runs on ticks that divide evenly by 6000, such as 6000, 12000 and 18000.
            if (tick % SWEEP_INTERVAL_TICKS == 0) {
                sweep(server);
            }
        } catch (final LinkageError ignored) {
            // Sable unavailable: there is nothing to reconcile.
        }
    }

    @SubscribeEvent
    public static void onServerStopped(final ServerStoppedEvent event) {
        // Queued events and strike counts are not carried into the next server run.
        OBSERVED.clear();
        synchronized (HEALS) {
            HEALS.clear();
        }
        synchronized (REMOVALS) {
            REMOVALS.clear();
        }
        HEALED.clear();
        STRIKES.clear();
    }

    private static void observe(final ServerLevel level) {
        final ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        // A null container is skipped and tried again next tick. add returns false for a container
        // already seen, so each container gets exactly one Observer.
        if (container == null || !OBSERVED.add(container)) {
            return;
        }
        container.addObserver(new Observer(level.dimension()));
        // Bodies already in the container were added before the observer
        // existed; queue them for a heal as well.
        synchronized (HEALS) {
            // These bodies are not filtered by type here; drainHeals drops any that are not a live
            // ServerSubLevel.
            for (final SubLevel body : container.getAllSubLevels()) {
                HEALS.add(new Pending(level.dimension(), body.getUniqueId(), tick + HEAL_DELAY_TICKS));
            }
        }
    }

    private static void drainRemovals(final MinecraftServer server) {
        final List<Pending> due = new ArrayList<>();
        synchronized (REMOVALS) {
            // Due entries are collected under the lock and handled after it is released, so saved
            // data is never touched while the lock is held.
            while (!REMOVALS.isEmpty() && REMOVALS.peek().due() <= tick) {
                due.add(REMOVALS.poll());
            }
        }
        for (final Pending pending : due) {
            final ServerLevel level = server.getLevel(pending.dimension());
            final ServerSubLevelContainer container = level == null ? null : SubLevelContainer.getContainer(level);
            // Re-check at drain time: the body may be back after the delay.
            if (container == null || container.getSubLevel(pending.bodyId()) != null) {
                continue;
            }
            final VehicleSavedData vehicles = VehicleSavedData.get(server);
            // Every record naming this body in this dimension is dropped. lose skips a record that
            // is already gone.
            for (final VehicleSavedData.VehicleRecord record : vehicles.all()) {
                if (pending.bodyId().equals(record.subLevelId())
                        && record.dimension().equals(level.dimension().location())) {
                    lose(server, record, "removed body " + pending.bodyId());
                }
            }
        }
    }

    private static void drainHeals(final MinecraftServer server) {
        final List<Pending> due = new ArrayList<>();
        synchronized (HEALS) {
            // At most eight entries per tick; 20 due bodies are handled as 8, 8 and 4 over three
            // ticks, and the rest stay queued.
            while (!HEALS.isEmpty() && HEALS.peek().due() <= tick && due.size() < HEALS_PER_TICK) {
                due.add(HEALS.poll());
            }
        }
        for (final Pending pending : due) {
            // Each body is healed only once from the queue.
            if (HEALED.contains(pending.bodyId())) {
                continue;
            }
            final ServerLevel level = server.getLevel(pending.dimension());
            final ServerSubLevelContainer container = level == null ? null : SubLevelContainer.getContainer(level);
            // A body that is missing or removed is skipped without being marked, so a later add
            // event can still heal it.
            if (container == null
                    || !(container.getSubLevel(pending.bodyId()) instanceof ServerSubLevel body)
                    || body.isRemoved()) {
                continue;
            }
            // Marked only once healed, so a body gone at drain time is healed when it comes back.
            HEALED.add(pending.bodyId());
            final Report report = heal(level, body);
            if (report.changed()) {
                Moveearth_addtional.LOGGER.info(
                        "Vehicle integrity on body {}: {} relinked, {} ghost record(s) dropped, {} core(s) restored{}",
                        body.getUniqueId(), report.relinked(), report.ghosts(), report.restored(),
                        report.stamped() ? ", owner stamped" : "");
            }
        }
    }

    /**
     * Public: sweep calls it directly, and drainHeals calls it through the queue. The forward pass
     * scans the loaded chunks covering the plot's x/z range at full height, so cores above or
     * below the plot bounds are also seen. The reverse pass only checks record positions inside
     * the inclusive bounds. Each pass may change saved records and the body's binding.
     */
    public static Report heal(final ServerLevel level, final ServerSubLevel body) {
        final MinecraftServer server = level.getServer();
        final VehicleSavedData vehicles = VehicleSavedData.get(server);
        final ResourceLocation dimension = level.dimension().location();
        final BoundingBox3ic bounds = body.getPlot().getBoundingBox();
        final UUID bodyId = body.getUniqueId();

        int relinked = 0;
        int ghosts = 0;
        int restored = 0;

        // Forward: a core inside the plot that the record does not point at.
        final NationSavedData nations = NationSavedData.get(server);
        for (final VehicleCoreBlockEntity core : cores(level, bounds)) {
            final UUID vehicleId = core.vehicleId();
            // A core without a vehicle id has no record to match and is left alone.
            if (vehicleId == null) {
                continue;
            }
            final BlockPos pos = core.getBlockPos();
            final VehicleSavedData.VehicleRecord record = vehicles.vehicle(vehicleId).orElse(null);
            if (record != null) {
                final boolean recordedHere = record.corePos().equals(pos)
                        && record.dimension().equals(dimension);
                // The record's own spot in this dimension is loaded and holds a
                // different core or no core at all, so this block is where the
                // vehicle now sits. Records in another dimension are not moved.
                final boolean recordedSpotEmpty = !recordedHere
                        && record.dimension().equals(dimension)
                        && level.isLoaded(record.corePos())
                        && (!(level.getBlockEntity(record.corePos()) instanceof VehicleCoreBlockEntity other)
                        || !vehicleId.equals(other.vehicleId()));
                // Example: the record says core (10,64,10) on body A, and the core is found at
                // that spot in body B; recordedHere is true and the body ids differ, so the record
                // is moved to B. The record that move returns is bound into the core.
                if ((recordedHere && !bodyId.equals(record.subLevelId())) || recordedSpotEmpty) {
                    core.bind(vehicles.move(vehicleId, dimension, pos, bodyId));
                    relinked++;
                }
                // Bind the body only when the record points here or its old
                // spot is empty.
                if (recordedHere || recordedSpotEmpty) {
                    SableVehicleTopology.bindIfUnbound(level, body, vehicleId);
                }
                continue;
            }
            // No record for a registered core: restore it if the policy allows.
            if (!VehicleIntegrityPolicy.restoresCore(vehicleId, core.nationId(),
                    SableVehicleTopology.boundVehicleId(body), SableVehicleTopology.taggedNation(body),
                    core.nationId() != null && nations.nation(core.nationId()).isPresent())) {
                continue;
            }
            // The new record is built from the core's own data, with this dimension, position and
            // body.
            core.bind(vehicles.restore(vehicleId, core.nationId(), core.placedBy(), dimension, pos, bodyId));
            SableVehicleTopology.bindIfUnbound(level, body, vehicleId);
            restored++;
            Moveearth_addtional.LOGGER.warn("Restored the lost record of vehicle {} ({}) from its core at {}",
                    vehicleId, core.nationId(), pos);
        }

        // Reverse: records whose loaded core position lies inside this plot.
        for (final VehicleSavedData.VehicleRecord record : vehicles.all()) {
            final BlockPos pos = record.corePos();
            // Skips records in another dimension, outside the inclusive plot bounds, or at a
            // position that is not loaded; getBlockEntity is only read at loaded positions.
            if (!record.dimension().equals(dimension) || !inside(bounds, pos) || !level.isLoaded(pos)) {
                continue;
            }
            final boolean coreHere = level.getBlockEntity(pos) instanceof VehicleCoreBlockEntity core
                    && record.id().equals(core.vehicleId());
            // plotRecord chooses from the recorded body, this body, and whether the matching core
            // is at the recorded position. RELINK moves the record to this body, GHOST drops it
            // through lose, and any other outcome leaves it as it is.
            switch (VehicleIntegrityPolicy.plotRecord(record.subLevelId(), bodyId, coreHere)) {
                case RELINK -> {
                    vehicles.move(record.id(), dimension, pos, bodyId);
                    SableVehicleTopology.bindIfUnbound(level, body, record.id());
                    relinked++;
                }
                case GHOST -> {
                    lose(server, record, "ghost on reused plot of body " + bodyId);
                    ghosts++;
                }
                default -> {
                }
            }
        }

        // Ownership: re-stamp a body whose tag no longer matches its owner.
        boolean stamped = false;
        // A found owner replaces a tag that differs from it. Inference is tried only when no owner
        // is found, never to override an owner.
        final UUID owner = SableVehicleTopology.owningNation(level, body);
        if (owner != null && !owner.equals(SableVehicleTopology.taggedNation(body))) {
            SableVehicleTopology.tagNation(body, owner);
            stamped = true;
        } else if (owner == null) {
            // No owner found: infer the nation from the nation storage
            // ownership recorded inside the body's bounds.
            final UUID inferred = VehicleIntegrityPolicy.inferredNation(
                    NationStorageOwnershipSavedData.get(server).ownersInside(
                            dimension,
                            bounds.minX(), bounds.minY(), bounds.minZ(),
                            bounds.maxX(), bounds.maxY(), bounds.maxZ()),
                    nation -> nations.nation(nation).isPresent());
            if (inferred != null) {
                SableVehicleTopology.tagNation(body, inferred);
                stamped = true;
            }
        }
        return new Report(relinked, ghosts, restored, stamped);
    }

    /**
     * Runs on the tick thread. It may call heal and lose, which change the records it iterates.
     */
    private static void sweep(final MinecraftServer server) {
        final VehicleSavedData vehicles = VehicleSavedData.get(server);

        // Grants are pruned against the current open time; the predicate keeps only grants whose
        // vehicle still has a record.
        final int pruned = VehicleLootSavedData.get(server)
                .prune(OpenTimeService.now(server), id -> vehicles.vehicle(id).isPresent());
        if (pruned > 0) {
            Moveearth_addtional.LOGGER.info("Dropped {} expired or orphaned vehicle salvage grant(s)", pruned);
        }

        // Strikes of vehicles no longer recorded are forgotten after the loop.
        final Set<UUID> seen = new HashSet<>();

        for (final VehicleSavedData.VehicleRecord record : vehicles.all()) {
            seen.add(record.id());
            if (record.subLevelId() == null) {
                // Not on a body; nothing to check.
                continue;
            }
            final ServerLevel level = server.getLevel(
                    ResourceKey.create(Registries.DIMENSION, record.dimension()));
            final ServerSubLevelContainer container = level == null ? null : SubLevelContainer.getContainer(level);
            // Without a level, a live body or a loaded core position there is nothing to judge, so
            // the count starts over.
            if (container == null || !(container.getSubLevel(record.subLevelId()) instanceof ServerSubLevel body)
                    || body.isRemoved() || !level.isLoaded(record.corePos())) {
                // No level, no body, or the core position is not loaded:
                // nothing to judge, so the count starts over.
                STRIKES.remove(record.id());
                continue;
            }
            // The matching core is at the recorded position, so the vehicle is intact.
            if (level.getBlockEntity(record.corePos()) instanceof VehicleCoreBlockEntity core
                    && record.id().equals(core.vehicleId())) {
                STRIKES.remove(record.id());
                continue;
            }
            // Re-run the heal before believing it: the record may simply
            // follow a relocated core.
            HEALED.remove(body.getUniqueId());
            heal(level, body);
            // If the heal dropped the record or moved its core position, the missing core is
            // explained and no strike is counted. Example: a record at (5,70,5) that heal moves to
            // (6,70,5) is reset.
            if (vehicles.vehicle(record.id())
                    .map(after -> !after.corePos().equals(record.corePos()))
                    .orElse(true)) {
                STRIKES.remove(record.id());
                continue;
            }
            // merge inserts 1 on the first miss and adds 1 on each miss after that; a sweep that
            // finds the core, or cannot judge, resets the count.
            final int strikes = STRIKES.merge(record.id(), 1, Integer::sum);
            // The policy sets how many consecutive strikes lead to a drop.
            if (VehicleIntegrityPolicy.dropsMissingCore(strikes)) {
                STRIKES.remove(record.id());
                lose(server, record, "core missing from its loaded body for " + strikes + " sweeps");
            }
        }
        // Drops the counts of vehicles that had no record in this sweep. Records dropped during
        // the loop already had their count removed.
        STRIKES.keySet().retainAll(seen);
    }

    private static List<VehicleCoreBlockEntity> cores(final ServerLevel level, final BoundingBox3ic bounds) {
        return cores(level, bounds.minX(), bounds.minZ(), bounds.maxX(), bounds.maxZ());
    }

    private static List<VehicleCoreBlockEntity> cores(final ServerLevel level, final int minX, final int minZ,
                                                      final int maxX, final int maxZ) {
        final List<VehicleCoreBlockEntity> result = new ArrayList<>();
        // >> 4 floors to chunk coordinates, negatives included: minX -1 gives chunk -1 and maxX 31
        // gives chunk 1.
        for (int chunkX = minX >> 4; chunkX <= maxX >> 4; chunkX++) {
            for (int chunkZ = minZ >> 4; chunkZ <= maxZ >> 4; chunkZ++) {
                // Only chunks that are already loaded are scanned, so the scan never loads or
                // generates chunks.
                if (!level.hasChunk(chunkX, chunkZ)) {
                    continue;
                }
                final LevelChunk chunk = level.getChunk(chunkX, chunkZ);
                for (final BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    if (blockEntity instanceof VehicleCoreBlockEntity core && !core.isRemoved()) {
                        result.add(core);
                    }
                }
            }
        }
        return result;
    }

    /**
     * All six bounds are inclusive.
     */
    private static boolean inside(final BoundingBox3ic bounds, final BlockPos pos) {
        return pos.getX() >= bounds.minX() && pos.getX() <= bounds.maxX()
                && pos.getY() >= bounds.minY() && pos.getY() <= bounds.maxY()
                && pos.getZ() >= bounds.minZ() && pos.getZ() <= bounds.maxZ();
    }

    /**
     * Returns early when the record is already gone, so repeated calls for one vehicle remove,
     * revoke, log and notify only once. Otherwise it removes the record, revokes its salvage
     * grants, logs the reason and publishes a vehicle-destroyed notification to the record's
     * nation in the record's dimension.
     */
    private static void lose(final MinecraftServer server, final VehicleSavedData.VehicleRecord record,
                             final String reason) {
        final VehicleSavedData vehicles = VehicleSavedData.get(server);
        if (vehicles.vehicle(record.id()).isEmpty()) {
            return;
        }
        vehicles.remove(record.id());
        VehicleLootSavedData.get(server).revoke(record.id());
        Moveearth_addtional.LOGGER.warn("Dropped the record of vehicle {} ({}, core {} on body {}): {}",
                record.id(), record.nationId(), record.corePos(), record.subLevelId(), reason);
        NationNotificationService.publish(
                server,
                List.of(record.nationId()),
                NationNotificationSavedData.EventType.VEHICLE_DESTROYED,
                record.dimension(),
                null,
                Component.literal("自国の車両（" + record.id().toString().substring(0, 8)
                        + "）の物理構造物が失われたため、車両の記録を削除しました。積み荷の補填は運営に相談してください"),
                List.of("車両の物理構造物が失われました"));
    }
}
