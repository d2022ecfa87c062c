/*
 * Grants AFK-themed advancement criteria by comparing each online player's last activity time,
 * read from the activity tracker, with the wall clock. Every 30 seconds of server ticks it walks
 * the player list and fires the idle-duration criteria. Death events and outside calls to closedOn
 * fire their criteria only for players who have been inactive for at least five minutes. Idle time
 * is measured in real milliseconds, so server lag changes how often the check runs but not how
 * idle time is measured.
 */
package com.daldanex.moveearth_addtional.s2.presence;

import com.daldanex.moveearth_addtional.advancement.ModCriteria;
import com.daldanex.moveearth_addtional.analytics.activity.PlayerActivityTracker;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * AFK milestones based on server-side lack of interaction, read from the activity tracker.
 */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class AfkAdvancementService {
    /**
     * 600 ticks, which is one check every 30 seconds at the normal 20 ticks per second.
     */
    private static final int CHECK_TICKS = 20 * 30;

    private AfkAdvancementService() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % CHECK_TICKS != 0) return;
        long now = System.currentTimeMillis();
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            long idle = AfkMilestonePolicy.idleMillis(lastActive(player), now);
            // These fire again on every later check while the player stays idle, and a player idle
            // for two hours passes both thresholds.
            if (idle >= AfkMilestonePolicy.STRAYED_MILLIS) ModCriteria.trigger(player, "afk_strayed");
            if (idle >= AfkMilestonePolicy.STATUE_MILLIS) ModCriteria.trigger(player, "afk_statue");
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && away(player)) {
            ModCriteria.trigger(player, "afk_died");
        }
    }

    public static void closedOn(ServerPlayer player) {
        if (away(player)) {
            ModCriteria.trigger(player, "afk_asleep");
        }
    }

    // A player counts as away after five minutes without activity.
    private static boolean away(ServerPlayer player) {
        // The five-minute threshold here is separate from the 30-minute and two-hour milestones
        // used in the tick check.
        return AfkMilestonePolicy.away(lastActive(player), System.currentTimeMillis(), 5L * 60L * 1000L);
    }

    private static long lastActive(ServerPlayer player) {
        return PlayerActivityTracker.INSTANCE.getLastActiveTimeMs(player.getUUID());
    }
}
