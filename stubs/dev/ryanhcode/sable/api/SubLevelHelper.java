// Stand-in for Sable's SubLevelHelper: bodies joined to each other (by ropes, hinges...) form a chain.
// The stand-in joins no bodies: a body's chain is the body alone.
package dev.ryanhcode.sable.api;

import java.util.List;

import dev.ryanhcode.sable.sublevel.SubLevel;

public final class SubLevelHelper {
    private SubLevelHelper() {
    }

    public static List<SubLevel> getConnectedChain(SubLevel subLevel) {
        return List.of(subLevel);
    }
}
