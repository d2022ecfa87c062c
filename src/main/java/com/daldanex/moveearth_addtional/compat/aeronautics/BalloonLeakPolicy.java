/*
 * Picks how many ticks a balloon takes to empty. When enabled and the balloon leaks or its
 * capacity is below the target volume, that is at least leakSeconds × 20 ticks.
 */
package com.daldanex.moveearth_addtional.compat.aeronautics;

public final class BalloonLeakPolicy {
    private BalloonLeakPolicy() {}

    public static double emptyingTicks(
            boolean enabled,
            double normalTicks,
            boolean leaking,
            int capacity,
            double targetVolume,
            double leakSeconds) {
        if (enabled && (leaking || capacity < targetVolume)) {
            // For example, 30 leak seconds gives 600 ticks, but a larger normalTicks still wins.
            return Math.max(normalTicks, leakSeconds * 20.0);
        }
        return normalTicks;
    }
}
