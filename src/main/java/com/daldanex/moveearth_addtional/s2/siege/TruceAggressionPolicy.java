package com.daldanex.moveearth_addtional.s2.siege;

import java.util.UUID;

/** Decides whether a nation's settlement truce should be forfeited. */
public final class TruceAggressionPolicy {
    /** How long after being hit by the victim an attack still counts as self-defence. */
    public static final long SELF_DEFENSE_MILLIS = 30_000L;

    private TruceAggressionPolicy() {}

    public static boolean endsTruce(boolean truceActive, UUID attackerNation, UUID victimNation,
                                    boolean allied, long lastHitByVictimAt, long nowMillis) {
        // A missing nation on either side never ends a truce.
        if (!truceActive || attackerNation == null || victimNation == null) return false;
        if (attackerNation.equals(victimNation) || allied) return false;
        return !defending(lastHitByVictimAt, nowMillis);
    }

    /** Whether the attacker was hit by the victim inside the self-defence window. */
    public static boolean defending(long lastHitByVictimAt, long nowMillis) {
        // Zero means never hit. Example: hit at 100_000 and now 130_000 gives 30_000, which is
        // inside the window; at 130_001 it is not.
        return lastHitByVictimAt > 0L && nowMillis - lastHitByVictimAt <= SELF_DEFENSE_MILLIS;
    }
}
