/*
 * Runs queued closure rechecks one core per server tick, after that tick's work, and drives wall
 * recounting every tick. scheduleCheck adds the core id to a static queue shared across the
 * server. onServerTick takes the oldest id, reloads the core, scans its closure in the core's
 * level, stores whether it is sealed, and passes the result to CapitalWallService. On server stop,
 * the queue and CapitalWallService's state are cleared so nothing carries over into a later server
 * in the same process.
 */
package com.daldanex.moveearth_addtional.s2.territory;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 核の閉鎖の再確認。予約された核を一 tick に一つ調べ、結果を核ごとに覚え、首都なら壁の数え直しを
 * CapitalWallService に渡す。壁の数え直しもここから毎 tick 進める。
 */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class TerritoryClosureRecheckManager {
    /** Core ids, oldest first; scheduling a queued core again keeps its place. */
    private static final Set<UUID> QUEUE = new LinkedHashSet<>();

    private TerritoryClosureRecheckManager() {
    }

    public static void scheduleCheck(MinecraftServer server, TerritorySavedData.CoreRecord core) {
        QUEUE.add(core.id());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        Iterator<UUID> queued = QUEUE.iterator();
        if (queued.hasNext()) {
            UUID id = queued.next();
            queued.remove();
            // The record is read now: the core may have changed role or gone since it was queued.
            TerritorySavedData territories = TerritorySavedData.get(server);
            territories.coreById(id).ifPresent(core -> {
                ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, core.dimension()));
                // When the core's dimension has no loaded level, the check is dropped; the id has
                // already been removed and is not queued again.
                if (level == null) return;
                TerritoryClosureScanner.Result result = TerritoryClosureService.scan(level, core.pos());
                territories.setSealed(core.id(), result.sealed());
                CapitalWallService.onClosureResult(level, core, result);
            });
        }
        // Runs on every tick, whether or not a core was checked.
        CapitalWallService.tick(server);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        QUEUE.clear();
        CapitalWallService.clear();
    }
}
