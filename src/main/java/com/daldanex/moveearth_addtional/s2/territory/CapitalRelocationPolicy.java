/*
 * Pure decision rules for capital relocation. Each method checks its conditions in a fixed order
 * and returns the first failing Result, so the reason reported depends on that order.
 */
package com.daldanex.moveearth_addtional.s2.territory;

public final class CapitalRelocationPolicy {
    private CapitalRelocationPolicy() {}

    public enum Result {
        READY, SUCCESS, OWNER_ONLY, STALE, SIEGE_LOCKED, RECOVERY_LOCKED,
        COOLDOWN, INVALID_TARGET, NOT_SEALED, DAMAGED, VAULT_CONFLICT, NOT_LOADED
    }

    /**
     * For example, a non-owner whose revision is also stale gets OWNER_ONLY. The cooldown is only
     * reported once every lock has passed.
     */
    public static Result authority(boolean owner, boolean currentRevision,
            boolean siegeLocked, boolean recoveryLocked, long remainingTicks) {
        if (!owner) return Result.OWNER_ONLY;
        if (!currentRevision) return Result.STALE;
        if (siegeLocked) return Result.SIEGE_LOCKED;
        if (recoveryLocked) return Result.RECOVERY_LOCKED;
        return remainingTicks > 0L ? Result.COOLDOWN : Result.READY;
    }

    /**
     * Loading is checked last, so NOT_LOADED appears only when every other check passes.
     */
    public static Result candidate(boolean eligibleProperPair, boolean bothSealed,
            boolean bothAndDirectVaultsIntact, boolean vaultConflict,
            boolean bothOrdinaryChunksLoaded) {
        if (!eligibleProperPair) return Result.INVALID_TARGET;
        if (!bothSealed) return Result.NOT_SEALED;
        if (!bothAndDirectVaultsIntact) return Result.DAMAGED;
        if (vaultConflict) return Result.VAULT_CONFLICT;
        return bothOrdinaryChunksLoaded ? Result.READY : Result.NOT_LOADED;
    }

    /**
     * Clamped at zero. With now at 1200, availability at 1000 gives 0 and availability at 1500
     * gives 300.
     */
    public static long remaining(long nowTick, long availableAtTick) {
        return Math.max(0L, availableAtTick - nowTick);
    }
}
