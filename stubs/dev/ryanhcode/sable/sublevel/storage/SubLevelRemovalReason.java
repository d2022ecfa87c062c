// Stand-in for Sable's SubLevelRemovalReason: why a body left its level's container.
package dev.ryanhcode.sable.sublevel.storage;

public enum SubLevelRemovalReason {
    /** The body was destroyed, with its blocks. */
    REMOVED,
    /** The body was unloaded with its chunks and comes back when they load. */
    UNLOADED
}
