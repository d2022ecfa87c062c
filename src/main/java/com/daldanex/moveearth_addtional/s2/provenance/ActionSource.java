/*
 * Describes what caused a world change: an actor and nation for attributed actions, or just a kind
 * for natural, mob or unknown causes.
 */
package com.daldanex.moveearth_addtional.s2.provenance;

import java.util.UUID;

public record ActionSource(UUID actor, UUID nation, Kind kind) {
    public enum Kind {ATTRIBUTED, MOB, NATURAL, UNKNOWN}

    public static final ActionSource UNKNOWN = new ActionSource(null, null, Kind.UNKNOWN);
    public static final ActionSource NATURAL = new ActionSource(null, null, Kind.NATURAL);
    public static final ActionSource MOB = new ActionSource(null, null, Kind.MOB);

    public boolean allowed() {
        // Natural and mob pass; attributed passes only with an actor or nation, so UNKNOWN and an
        // empty attributed source fail.
        return kind == Kind.NATURAL
                || kind == Kind.MOB
                || (kind == Kind.ATTRIBUTED && (actor != null || nation != null));
    }

    public boolean attributable() {
        return kind == Kind.ATTRIBUTED && (actor != null || nation != null);
    }
}
