/*
 * Rate-limits failure notices, allowing each nation, recipient and lost-flag combination once per
 * 300000 ms (five-minute) window.
 */
package com.daldanex.moveearth_addtional.s2.notification;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class DiscordFailureNoticePolicy {
    public static final long COOLDOWN_MILLIS = 300_000L;

    private final Map<Key, Long> notices = new HashMap<>();

    public boolean allow(UUID nation, UUID recipient, boolean lost, long now) {
        // Drops stamps that are at least a cooldown old or later than now; e.g. stamped at 0, a
        // call at 300000 prunes it and is allowed again.
        notices.entrySet().removeIf(entry ->
                now < entry.getValue() || now - entry.getValue() >= COOLDOWN_MILLIS
        );
        return notices.putIfAbsent(new Key(nation, recipient, lost), now) == null;
    }

    public void clear() {
        notices.clear();
    }

    private record Key(UUID nation, UUID recipient, boolean lost) {}
}
