/*
 * Staff and unguarded positions always pass. Otherwise the actor must be in the guardian nation or
 * in a nation allied with it.
 */
package com.daldanex.moveearth_addtional.compat.paintings;

import java.util.UUID;

public final class PaintingEditPolicy {
    private PaintingEditPolicy() {}

    public static boolean mayEdit(boolean staff, UUID guardian, UUID actorNation,
                                  boolean allied) {
        if (staff || guardian == null) return true;
        // A player without a nation fails here, since equals(null) is false.
        return guardian.equals(actorNation) || actorNation != null && allied;
    }
}
