/*
 * Decides what happens to one body: keep it if it is protected or not overcrowded, warn if no
 * warning has started or the clock is before the warning's start, wait until the grace ticks have
 * passed, then remove it.
 */
package com.daldanex.moveearth_addtional.compat.vehicle;

public final class SableDebrisCleanupPolicy {
    private SableDebrisCleanupPolicy() {}

    public enum Action { KEEP, WARN, WAIT, REMOVE }

    /** @param pendingSince -1 when no warning exists. */
    public record Decision(Action action, long pendingSince) {}

    public static Decision review(boolean protectedBody, int nearby, int max, long now,
                                 Long pendingSince, long graceTicks) {
        if (protectedBody || nearby <= max) return new Decision(Action.KEEP, -1L);
        if (pendingSince == null || now < pendingSince) return new Decision(Action.WARN, now);
        // With a start of 1000 and 600 grace ticks, now = 1599 waits and now = 1600 removes.
        return now - pendingSince < graceTicks
                ? new Decision(Action.WAIT, pendingSince)
                : new Decision(Action.REMOVE, pendingSince);
    }
}
