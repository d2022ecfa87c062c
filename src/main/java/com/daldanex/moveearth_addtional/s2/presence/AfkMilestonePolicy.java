/*
 * Pure timing rules for AFK milestones: idle time is the non-negative gap between the last
 * activity and now, and a last-activity value of zero or below means there is no record.
 */
package com.daldanex.moveearth_addtional.s2.presence;

/** Thresholds for milestones based on player absence, measured in real time. */
public final class AfkMilestonePolicy {
    public static final long STRAYED_MILLIS = 30L * 60L * 1000L;
    public static final long STATUE_MILLIS = 2L * 60L * 60L * 1000L;

    private AfkMilestonePolicy() {
    }

    public static long idleMillis(long lastActiveMillis, long nowMillis) {
        if (lastActiveMillis <= 0) return 0L;
        // The clamp turns a last activity later than now into 0, so last 1000 and now 500 gives 0.
        return Math.max(0L, nowMillis - lastActiveMillis);
    }

    public static boolean away(long lastActiveMillis, long nowMillis, long afkThresholdMillis) {
        // The explicit positive check matters when the threshold is 0, because idleMillis then
        // returns 0, which would otherwise pass.
        return lastActiveMillis > 0 && idleMillis(lastActiveMillis, nowMillis) >= afkThresholdMillis;
    }
}
