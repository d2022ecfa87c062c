package com.daldanex.moveearth_addtional.s2.siege;

/**
 * Blocks with a destroy speed of exactly zero are excluded too, since the check is strictly
 * greater than zero.
 */
public final class TerritoryBreakPolicy {
    private TerritoryBreakPolicy() {}

    public static boolean counts(float destroySpeed, boolean replaceable) {
        // A negative destroy speed means unbreakable; neither unbreakable nor
        // replaceable blocks count as a territory break.
        return destroySpeed > 0.0F && !replaceable;
    }
}
