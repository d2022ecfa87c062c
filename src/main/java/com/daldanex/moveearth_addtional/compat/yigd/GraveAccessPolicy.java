/*
 * Decides who may claim a grave from its owner, the owner's nation and an unlocked flag. Placement
 * only ever moves a record from locked to unlocked.
 */
package com.daldanex.moveearth_addtional.compat.yigd;

import java.util.UUID;

/** Owner and national heirs may claim; any cross-border placement unlocks the grave for everyone. */
public final class GraveAccessPolicy {
    private GraveAccessPolicy() {
    }

    public record Ownership(UUID player, UUID nation, boolean unlocked) {
        public Ownership placed(boolean insideHomeTerritory) {
            return unlocked || nation == null || !insideHomeTerritory ? new Ownership(player, nation, true) : this;
        }

        public boolean allows(UUID actor, UUID actorNation, boolean alliedStorage, boolean siegeLooter,
                              boolean administrator) {
            // Without a nation, only an administrator, the owner or an unlocked grave passes.
            // Nation, ally and siege rights need a nation.
            return administrator || unlocked || player.equals(actor)
                    || nation != null && (nation.equals(actorNation) || alliedStorage || siegeLooter);
        }
    }
}
