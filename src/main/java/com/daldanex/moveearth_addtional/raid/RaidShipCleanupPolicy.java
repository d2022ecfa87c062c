/*
 * Decides whether a raid ship's body is left over and should be removed. raidIdFromName gets the
 * raid number from the body's name, and remove takes whether that raid is active and whether a
 * vehicle controls the body.
 */
package com.daldanex.moveearth_addtional.raid;

import java.util.OptionalInt;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 襲撃の飛行船の残骸を片付けるか。襲撃のボディは「raid #番号」と名付けられる。 */
public final class RaidShipCleanupPolicy {
    /**
     * Nine digits always fit in an int, so parseInt cannot overflow. The whole name must match:
     * "raid #12" gives 12, while "raid #12 x" gives none.
     */
    private static final Pattern RAID_NAME = Pattern.compile("raid #(\\d{1,9})");

    private RaidShipCleanupPolicy() {
    }

    /** A body of a finished raid that no live vehicle controls is left-over debris. */
    public static boolean remove(boolean activeRaid, boolean controlledByVehicle) {
        return !activeRaid && !controlledByVehicle;
    }

    /** The raid number in a body's name; a null or other name gives none. */
    public static OptionalInt raidIdFromName(String name) {
        if (name == null) return OptionalInt.empty();
        Matcher matcher = RAID_NAME.matcher(name);
        return matcher.matches() ? OptionalInt.of(Integer.parseInt(matcher.group(1))) : OptionalInt.empty();
    }
}
