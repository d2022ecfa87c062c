package com.daldanex.moveearth_addtional.pvp.deploy;

/**
 * Pure, server-side deployment rules: whether a chosen deploy point may be
 * used, and how the out-of-bounds grace timer behaves.
 */
public final class PvpDeployPolicy {
    /**
     * A candidate point is considered dangerous when the nearest enemy is
     * closer than this many blocks to it.
     */
    public static final double DANGER_RADIUS = 16.0;

    /** Ticks after which a deploying player who never answers is auto-deployed. */
    public static final int AUTO_DEPLOY_TICKS = 300;

    /** Ticks a player may stay outside the play area before taking damage. */
    public static final int OUT_OF_BOUNDS_GRACE_TICKS = 100;

    /** Damage is applied once per second once the grace timer runs out. */
    public static final int OUT_OF_BOUNDS_DAMAGE_INTERVAL = 20;
    public static final float OUT_OF_BOUNDS_DAMAGE = 2.0F;

    private PvpDeployPolicy() {
    }

    public static boolean dangerous(double nearestEnemyDistanceSq) {
        // Squared distances let callers skip the square root: 16 blocks becomes 256. The test is
        // strict, so an enemy exactly 16 blocks away is not dangerous.
        return nearestEnemyDistanceSq < DANGER_RADIUS * DANGER_RADIUS;
    }

    /**
     * Whether a deploying player should go to the chosen deploy point: the
     * point must belong to the team and must be safe.
     */
    public static boolean useChosen(boolean chosenIsTeamPoint, boolean chosenIsDangerous) {
        return chosenIsTeamPoint && !chosenIsDangerous;
    }

    /** Whether the {@code ticksOutside}-th consecutive outside-the-box tick deals damage. */
    public static boolean outOfBoundsDamage(int ticksOutside) {
        // With a grace of 100 and an interval of 20, damage lands on ticks 100, 120, 140 and so
        // on. Ticks 0 to 99 never deal damage.
        return ticksOutside >= OUT_OF_BOUNDS_GRACE_TICKS
                && (ticksOutside - OUT_OF_BOUNDS_GRACE_TICKS) % OUT_OF_BOUNDS_DAMAGE_INTERVAL == 0;
    }

    /** Seconds remaining before the grace timer runs out (rounded up). */
    public static int outOfBoundsSecondsLeft(int ticksOutside) {
        int remaining = OUT_OF_BOUNDS_GRACE_TICKS - ticksOutside;
        // Counts 20 ticks per second and rounds up: 19 or 20 ticks left show 1, 21 shows 2, and
        // the grace end shows 0.
        return remaining <= 0 ? 0 : (remaining + 19) / 20;
    }
}
