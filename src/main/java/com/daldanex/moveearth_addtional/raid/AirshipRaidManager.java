/*
 * Answers whether a raid number is in progress by looking it up in a static set of active ids.
 */
package com.daldanex.moveearth_addtional.raid;

import java.util.HashSet;
import java.util.Set;

/**
 * 飛行船襲撃。襲撃を始め、終える仕組みはこのコードに無く、進行中の襲撃は一つも無い。
 */
public final class AirshipRaidManager {
    /**
     * The set is static, so it is shared by every caller for the whole process.
     */
    private static final Set<Integer> ACTIVE = new HashSet<>();

    private AirshipRaidManager() {
    }

    public static boolean isActiveRaid(int raidId) {
        return ACTIVE.contains(raidId);
    }
}
