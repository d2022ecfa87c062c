/*
 * Decides whether a machine may move things onto target land. It is blocked only when the bastion
 * is on, the land has a nation, and the launcher's nation is absent or different. When the target
 * has no nation, nothing is ever blocked.
 */
package com.daldanex.moveearth_addtional.s2.territory;

import java.util.Optional;
import java.util.UUID;

/** Pure rule of the bastion for machines: only the land's own nation may move things onto its bastion. */
public final class BastionPolicy {
    private BastionPolicy() {
    }

    /** A launcher of no nation, or of another nation, is blocked from a target land whose bastion is on. */
    public static boolean blocksMachineMovement(Optional<UUID> launcherNation, Optional<UUID> targetNation,
                                                boolean bastionEnabled) {
        return bastionEnabled && targetNation.isPresent() && !targetNation.equals(launcherNation);
    }
}
