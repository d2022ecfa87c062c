package com.daldanex.moveearth_addtional.s2.presence;

/** A two-day absence counts as returning after a break. */
public final class ReturnAfterBreakPolicy {
    public static final long BREAK_MILLIS = 2L * 24L * 60L * 60L * 1000L;

    private ReturnAfterBreakPolicy() {
    }

    /**
     * Zero means never seen. Exactly 48 hours (172800000 ms) already counts.
     */
    public static boolean returned(long lastSeenMillis, long nowMillis) {
        return lastSeenMillis > 0L && nowMillis - lastSeenMillis >= BREAK_MILLIS;
    }
}
