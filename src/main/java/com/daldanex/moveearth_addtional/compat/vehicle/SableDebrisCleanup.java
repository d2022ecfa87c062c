/*
 * Every 100 server ticks, removes Sable bodies that sit in an overcrowded area, are not protected,
 * and have outlasted a warning grace period, warning nearby players while they wait.
 * `onServerTick` runs `sweep` for each level and, after a failure, pauses that level. `sweep`
 * indexes all live bodies, marks the crowded ones as hotspots, and orders bodies by their oldest
 * warning. Each body is then decided through `SableBodyProtection` and `SableDebrisCleanupPolicy`.
 * Warning windows in `PENDING` carry over between sweeps, and both maps are cleared when the
 * feature is turned off or the server stops.
 */
package com.daldanex.moveearth_addtional.compat.vehicle;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.config.AeronauticsSwivelConfig;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3d;

@EventBusSubscriber(modid = "moveearth_addtional")
public final class SableDebrisCleanup {
    /**
     * Per level, the warning window of each body id awaiting removal; level keys are weak.
     */
    private static final Map<ServerLevel, Map<UUID, SableDebrisWarningWindow<ServerPlayer>>> PENDING =
            new WeakHashMap<>();
    /**
     * Game time before which a level's sweep is skipped after a failure.
     */
    private static final Map<ServerLevel, Long> RETRY_AFTER_FAILURE = new WeakHashMap<>();

    private SableDebrisCleanup() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!AeronauticsSwivelConfig.bodyDensityEnabled()
                || !AeronauticsSwivelConfig.debrisCleanupEnabled()) {
            // Clearing here means that, after re-enabling, every grace period starts over.
            PENDING.clear();
            RETRY_AFTER_FAILURE.clear();
            return;
        }
        // Runs on every hundredth tick, which is five seconds at the standard 20 ticks per second.
        if (event.getServer().getTickCount() % 100 != 0) return;
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // The `MIN_VALUE` default means a level with no recorded failure is never skipped.
            if (level.getGameTime()
                    < RETRY_AFTER_FAILURE.getOrDefault(level, Long.MIN_VALUE)) continue;
            try {
                sweep(level);
                RETRY_AFTER_FAILURE.remove(level);
            } catch (RuntimeException | LinkageError failure) {
                // Pending windows are dropped and the level waits 1200 game ticks; a failure at
                // 5000 means the next attempt at 6200 or later.
                PENDING.remove(level);
                RETRY_AFTER_FAILURE.put(level, level.getGameTime() + 1200L);
                Moveearth_addtional.LOGGER.error(
                        "Sable debris cleanup stopped in {}",
                        level.dimension().location(), failure);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PENDING.clear();
        RETRY_AFTER_FAILURE.clear();
    }

    private static void sweep(ServerLevel level) {
        var container = SubLevelContainer.getContainer(level);
        if (container == null) {
            PENDING.remove(level);
            return;
        }
        List<ServerSubLevel> bodies = new ArrayList<>(container.getAllSubLevels());
        bodies.removeIf(SubLevel::isRemoved);
        var pending = PENDING.computeIfAbsent(level, ignored -> new HashMap<>());
        var loaded = new HashSet<UUID>();
        int radius = AeronauticsSwivelConfig.bodyDensityRadius();
        int max = AeronauticsSwivelConfig.bodyDensityMax();
        int graceSeconds = AeronauticsSwivelConfig.debrisCleanupGraceSeconds();
        var index = new SableBodyDensityIndex<UUID>(radius);
        for (var body : bodies) {
            loaded.add(body.getUniqueId());
            index.put(body.getUniqueId(), position(body));
        }
        var hotspots = new SableBodyDensityIndex<UUID>(radius);
        for (var body : bodies) {
            var point = position(body);
            // A hotspot is a body with more than `max` bodies, itself included, within the radius;
            // with max 3, a stop of 4 and a count of 4 marks it.
            if (index.count(point, max + 1) > max) hotspots.put(body.getUniqueId(), point);
        }
        // Forgets windows of bodies that are no longer loaded.
        pending.keySet().retainAll(loaded);
        // Bodies warned earliest are handled first; bodies without a warning come last.
        bodies.sort(Comparator.comparingLong(body -> {
            var window = pending.get(body.getUniqueId());
            return window == null ? Long.MAX_VALUE : window.since();
        }));
        // Filled one chain at a time, so `inspect` runs once for all members of a chain; an id
        // with no entry is treated as protected.
        Map<UUID, Boolean> protection = new HashMap<>();
        // Number of warned bodies per player, sent later as one combined message.
        Map<ServerPlayer, Integer> warnings = new HashMap<>();
        Map<ServerPlayer, SableBodyDensityPolicy.Point> observers = new HashMap<>();
        for (ServerPlayer player : level.players()) {
            Vec3 point = SableBodyProtection.worldPosition(player);
            observers.put(player, new SableBodyDensityPolicy.Point(point.x, point.z));
        }
        long now = level.getGameTime();
        int removed = 0;
        for (var body : bodies) {
            UUID id = body.getUniqueId();
            // A body removed earlier in this loop is also taken out of both indexes, so it no
            // longer adds to any crowd.
            if (body.isRemoved()) { index.remove(id); hotspots.remove(id); pending.remove(id); continue; }
            var point = position(body);
            // Either `max + 1` or 0, as returned by `overcrowdedCountNear`.
            int nearby = index.overcrowdedCountNear(point, hotspots, max);
            if (nearby <= max) { pending.remove(id); continue; }
            if (!protection.containsKey(id)) {
                var chain = SableBodyProtection.inspect(level, body);
                for (UUID member : chain.ids()) protection.put(member, chain.protectedBody());
            }
            if (protection.getOrDefault(id, true)) { pending.remove(id); continue; }
            var window = pending.get(id);
            // A new window starts when there is none, when the id now belongs to a different body
            // object, or when the clock is earlier than the window's start.
            if (window == null || !window.matches(body) || now < window.since()) {
                window = new SableDebrisWarningWindow<>(body, now, graceSeconds * 20L);
                pending.put(id, window);
            }
            // An existing window's grace is never shortened.
            window.extendGrace(graceSeconds * 20L);
            for (var entry : observers.entrySet()) {
                var player = entry.getKey();
                // When `warn` returns true it also moves the window's start to now, so a player
                // newly in range restarts the grace period.
                if (point.within(entry.getValue(), radius) && window.warn(player.getUUID(), player, now)) {
                    warnings.merge(player, 1, Integer::sum);
                }
            }
            // `false` is passed because protection was already checked above; the window exists
            // and does not start after now, so `WARN` is not an expected result here.
            switch (SableDebrisCleanupPolicy.review(
                    false, nearby, max, now, window.since(), window.graceTicks()).action()) {
                case KEEP -> pending.remove(id);
                case WAIT -> {}
                case WARN -> throw new IllegalStateException(
                        "A pending cleanup must have a warning window");
                case REMOVE -> {
                    // Bodies over the per-sweep cap keep their windows and are tried again in the
                    // next sweep.
                    if (removed >= AeronauticsSwivelConfig.debrisCleanupMaxPerSweep()) continue;
                    // Revalidate immediately before the irreversible removal: ownership,
                    // plot contents or crowd membership may have changed since inspect().
                    if (body.isRemoved()
                            || SableBodyProtection.inspect(level, body).protectedBody()) {
                        pending.remove(id);
                        continue;
                    }
                    // Prunes every body that has become removed, so the crowd check below sees the
                    // current state.
                    for (var observed : bodies) if (observed.isRemoved()) {
                        index.remove(observed.getUniqueId());
                        hotspots.remove(observed.getUniqueId());
                    }
                    // Removing an earlier body may have relieved this one's crowd.
                    if (index.overcrowdedCountNear(point, hotspots, max) <= max) {
                        pending.remove(id);
                        continue;
                    }
                    container.removeSubLevel(body, SubLevelRemovalReason.REMOVED);
                    // Dropping the body from both indexes lets later bodies in this sweep see the
                    // reduced crowd.
                    index.remove(id);
                    hotspots.remove(id);
                    pending.remove(id);
                    removed++;
                    Moveearth_addtional.LOGGER.info(
                            "Removed excess coreless Sable body {} at {} in {}", id,
                            body.logicalPose().position(), level.dimension().location());
                }
            }
        }
        // Each player gets one message with their count of warned bodies and the grace period in
        // seconds.
        for (var entry : warnings.entrySet()) {
            ServerPlayer player = entry.getKey();
            player.sendSystemMessage(MoveEarthMessage.warning(
                    SableSafetyMessages.component(
                            SableSafetyMessageCatalog.Message.DEBRIS_WARNING, player,
                            entry.getValue(), graceSeconds)));
        }
    }

    /**
     * Uses only the horizontal position from the body's logical pose; height is dropped.
     */
    private static SableBodyDensityPolicy.Point position(ServerSubLevel body) {
        Vector3d point = body.logicalPose().position();
        return new SableBodyDensityPolicy.Point(point.x(), point.z());
    }
}
