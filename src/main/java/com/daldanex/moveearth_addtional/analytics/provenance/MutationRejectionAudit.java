/*
 * Counts refusals of untraced world changes by route name and throttles their warnings. Each call
 * bumps the route's counters under that route's own lock, and writes a summary line only if a
 * second has passed since the last one. Routes are created on first use and never removed.
 */
package com.daldanex.moveearth_addtional.analytics.provenance;

import com.daldanex.moveearth_addtional.Moveearth_addtional;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * 出所をたどれない世界の変更を拒んだ記録。経路（explosion、piston.event…）ごとに数え、ログは経路ごとに
 * 1秒に1行まで（爆発のように同じ拒否が何度も来るため）。
 */
public final class MutationRejectionAudit {
    /**
     * The minimum gap between two log lines for the same route.
     */
    private static final long SUMMARY_MILLIS = 1_000L;

    /** Refusals since the route's last log line, and when that line was written. */
    private static final class Route {
        private long total;
        private long sinceLogged;
        private long loggedAt;
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();

    private MutationRejectionAudit() {
    }

    public static void rejected(String route, Level level, BlockPos pos) {
        // computeIfAbsent makes exactly one Route per name, even when two first calls race.
        Route counts = ROUTES.computeIfAbsent(route, key -> new Route());
        long now = System.currentTimeMillis();
        // A lock per route: different routes never wait on each other, and the counters and
        // loggedAt change together.
        synchronized (counts) {
            counts.total++;
            counts.sinceLogged++;
            // Example: refusals at 0, 300 and 1200 ms. The first logs 1 (loggedAt starts at 0),
            // the second only counts, and the third logs 2. Counts held back are only reported
            // when a later refusal comes.
            if (now - counts.loggedAt < SUMMARY_MILLIS) return;
            Moveearth_addtional.LOGGER.warn("Refused {} untraced world change(s) by {} (last at {} {}, {} in all)",
                    counts.sinceLogged, route, level.dimension().location(), pos.toShortString(), counts.total);
            counts.sinceLogged = 0;
            counts.loggedAt = now;
        }
    }

    /** Refusals by the route since the server started. */
    public static long count(String route) {
        Route counts = ROUTES.get(route);
        // 0 for a route that was never refused.
        return counts == null ? 0 : counts.total;
    }
}
