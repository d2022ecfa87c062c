/*
 * Holds the pure decisions behind the door lock as boolean rules, kept free of game state so they
 * can be checked alone.
 */
package com.daldanex.moveearth_addtional.s2.territory;

public final class ReinforcedDoorLockPolicy {
    private ReinforcedDoorLockPolicy() {}

    public static boolean opensBlock(boolean lockableBlock, boolean secondaryUseActive, boolean holdingItem) {
        // A sneaking click with an item in hand is an item use, not an open.
        return lockableBlock && (!secondaryUseActive || !holdingItem);
    }

    public static boolean locked(boolean firstReinforced, boolean secondReinforced) {
        return firstReinforced || secondReinforced;
    }
}
