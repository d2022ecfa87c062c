/*
 * Holds the numbers and index rules behind the cargo backups: how many snapshots are kept, how
 * often they are taken, which one to evict and how generations and box counts are worked out.
 */
package com.daldanex.moveearth_addtional.s2.vehicle;

public final class VehicleCargoPolicy {
    /** Number of cargo snapshots kept per vehicle. */
    public static final int KEPT_SNAPSHOTS = 12;

    /** Ticks between periodic cargo snapshots. */
    public static final int INTERVAL_TICKS = 12000;

    /** Slots of one box. */
    public static final int BOX_SLOTS = 27;

    private VehicleCargoPolicy() {
    }

    /**
     * Boxes needed to hold the given number of stacks.
     */
    public static int boxes(int stacks) {
        // Ceiling division with negatives clamped: 0 stacks give 0 boxes, 27 give 1, 28 give (28 +
        // 26) / 27 = 2.
        return (Math.max(0, stacks) + BOX_SLOTS - 1) / BOX_SLOTS;
    }

    /**
     * Index of the snapshot to drop before adding a new one, or {@code -1} while there is room.
     */
    public static int dropIndex(int snapshotCount) {
        // Same rule with no pinned snapshot, so the oldest is always the one dropped once the list
        // is full.
        return dropIndex(snapshotCount, -1);
    }

    /**
     * Drops the oldest snapshot, or the one before it when the oldest is {@code pinnedIndex};
     * {@code -1} while there is room.
     */
    public static int dropIndex(int snapshotCount, int pinnedIndex) {
        if (snapshotCount < KEPT_SNAPSHOTS) {
            return -1;
        }
        // Dropping the entry just before the pinned one keeps the pin while still freeing one
        // place, for example count 12 with pin 11 gives 10.
        return pinnedIndex == snapshotCount - 1
                ? snapshotCount - 2
                : snapshotCount - 1;
    }

    /**
     * Zero-based index of a generation, where generation {@code 1} is the newest copy; {@code -1} when
     * out of range.
     */
    public static int index(int generation, int snapshotCount) {
        // For example generation 1 maps to index 0, and generation 3 with only 2 snapshots gives
        // -1.
        return generation >= 1 && generation <= snapshotCount ? generation - 1 : -1;
    }
}
