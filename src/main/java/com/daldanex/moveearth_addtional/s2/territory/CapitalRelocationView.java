/*
 * Immutable snapshot sent for the relocation screen: nation revision, current capital, cooldown,
 * and at most MAX_CORES cores, each with a translation key for its swap reason.
 */
package com.daldanex.moveearth_addtional.s2.territory;

import java.util.List;
import java.util.UUID;

public record CapitalRelocationView(int requestId, long revision, UUID capitalId,
        long remainingTicks, long cooldownTicks, boolean allowed, String result,
        List<Core> cores) {
    public static final UUID NONE = new UUID(0L, 0L);
    public static final int MAX_CORES = 512;

    public CapitalRelocationView {
        // The copy keeps later changes to the caller's list out of the view.
        cores = List.copyOf(cores);
    }

    public record Core(UUID id, String dimension, int x, int y, int z, int radius,
            boolean capital, String reason) {}
}
