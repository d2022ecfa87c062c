/*
 * Warning state for one body awaiting removal. It holds a weak reference to the body object the
 * window was opened for, the start tick, and the grace length. It also keeps a weak reference to
 * the session last warned for each player id. `warn` decides whether a player needs a message and,
 * when it sends one, restarts the window.
 */
package com.daldanex.moveearth_addtional.compat.vehicle;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class SableDebrisWarningWindow<P> {
    /**
     * A weak reference, so the window does not keep a body alive; after collection, `matches`
     * fails for any live body.
     */
    private final WeakReference<Object> body;
    private final Map<UUID, WeakReference<P>> recipients = new HashMap<>();
    private long since;
    private long graceTicks;

    SableDebrisWarningWindow(Object body, long now, long graceTicks) {
        this.body = new WeakReference<>(body);
        this.since = now;
        this.graceTicks = graceTicks;
    }

    /**
     * Compares by identity, so a different object with the same id does not match.
     */
    boolean matches(Object body) {
        return this.body.get() == body;
    }

    long since() {
        return since;
    }

    long graceTicks() {
        return graceTicks;
    }

    void extendGrace(long configuredTicks) {
        graceTicks = Math.max(graceTicks, configuredTicks);
    }

    boolean warn(UUID playerId, P session, long now) {
        var previous = recipients.get(playerId);
        // The same session already warned, with the clock not behind the start, needs no message
        // and leaves the window unchanged.
        if (previous != null && previous.get() == session && now >= since) return false;
        // A new session for the player, or a clock that went backwards, restarts the window.
        recipients.put(playerId, new WeakReference<>(session));
        since = now;
        return true;
    }
}
