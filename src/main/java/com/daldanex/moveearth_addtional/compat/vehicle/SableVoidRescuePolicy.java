/*
 * Pure functions over an immutable State track void rescue attempts. mayAttempt gates a new
 * attempt by a maximum count and a cooldown, and attempted records it. observe clears the record
 * after a long enough stretch safely above the floor, and reported marks that the suspension was
 * announced. Callers must keep each returned State, since nothing is mutated.
 */
package com.daldanex.moveearth_addtional.compat.vehicle;

final class SableVoidRescuePolicy {
    /**
     * Long.MIN_VALUE marks a tick value that has no observation.
     */
    static final long UNSET = Long.MIN_VALUE;

    record State(int attempts, long lastAttempt, long safeSince, boolean suspensionReported) {
        static final State EMPTY = new State(0, UNSET, UNSET, false);
    }

    private SableVoidRescuePolicy() {
    }

    /** Restore only the durable penalty box; safety observations are runtime-only. */
    static State restore(int attempts, long lastAttempt, boolean suspensionReported) {
        return attempts > 0 && lastAttempt != UNSET
                ? new State(attempts, lastAttempt, UNSET, suspensionReported)
                : State.EMPTY;
    }

    /** A stable above-floor gap clears history; a floor contact restarts the gap. */
    static State observe(State state, long now, boolean safelyAboveFloor, long stableTicks) {
        // A clock reading earlier than the last attempt discards the whole history.
        if (state.attempts() == 0 || now < state.lastAttempt()) {
            return State.EMPTY;
        }
        if (!safelyAboveFloor) {
            return new State(state.attempts(), state.lastAttempt(), UNSET, state.suspensionReported());
        }
        final long since = state.safeSince() == UNSET ? now : state.safeSince();
        // With stableTicks 100 and safeSince 1000, tick 1099 keeps the state and tick 1100 clears
        // it.
        if (now - since >= stableTicks) {
            return State.EMPTY;
        }
        return new State(state.attempts(), state.lastAttempt(), since, state.suspensionReported());
    }

    static boolean mayAttempt(State state, long now, int maxAttempts, long cooldownTicks) {
        // Once attempts reaches maxAttempts, the answer is false at any time. For example, with
        // max 3, cooldown 200 and a last attempt at 500, tick 699 refuses and tick 700 allows.
        return state.attempts() < maxAttempts && (state.attempts() == 0 || now >= state.lastAttempt()
                && now - state.lastAttempt() >= cooldownTicks);
    }

    static State attempted(State state, long now) {
        // Each attempt resets safeSince, so the stable gap starts over after every rescue.
        return new State(state.attempts() + 1, now, UNSET, state.suspensionReported());
    }

    static State reported(State state) {
        return new State(state.attempts(), state.lastAttempt(), state.safeSince(), true);
    }
}
