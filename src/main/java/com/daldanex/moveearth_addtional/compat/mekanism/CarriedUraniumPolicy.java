/*
 * Stateless arithmetic for the dose from carried uranium. It covers how many ingots an item counts
 * for, the dose per second that gives, how the dose falls while washing, and the text it is shown
 * as.
 */
package com.daldanex.moveearth_addtional.compat.mekanism;

import java.util.Locale;

/** Pure rules for the dose of carried uranium and its washing off. */
public final class CarriedUraniumPolicy {
    /** Doses under this many sieverts count as washed clean. */
    static final double CLEAN_DOSE = 1.0E-6;

    private CarriedUraniumPolicy() {
    }

    /** Uranium ingots one item of the id holds: a nugget is a ninth, a block nine; anything else none. */
    public static double ingotsPerItem(String itemId) {
        // Ids must match exactly, so every other item counts for 0 ingots.
        return switch (itemId) {
            case "mekanism:ingot_uranium" -> 1.0;
            case "mekanism:nugget_uranium" -> 1.0 / 9.0;
            case "mekanism:block_uranium" -> 9.0;
            default -> 0.0;
        };
    }

    public static double dosePerSecond(double ingots, double dosePerIngotHour) {
        // Example: 2 ingots at 0.36 Sv per ingot-hour give 2 × 0.36 / 3600 = 0.0002 Sv each
        // second.
        return ingots * dosePerIngotHour / 3600.0;
    }

    /** The dose after one second in clean water; 0 once it falls under the clean dose. */
    public static double washed(double dose, double keptPerSecond) {
        // keptPerSecond is the fraction that remains. Example: 1.5e-6 at 0.5 leaves 7.5e-7, which
        // is under CLEAN_DOSE, so the result is 0.
        double left = dose * keptPerSecond;
        return left < CLEAN_DOSE ? 0.0 : left;
    }

    /** In the unit that reads best: "12.3 μSv", "1.50 mSv", "2.00 Sv". */
    public static String formatDose(double sieverts) {
        // Locale.ROOT keeps a dot as the decimal mark. Example: 0.0015 gives "1.50 mSv" and
        // 1.23e-5 gives "12.3 μSv".
        if (sieverts >= 1.0) return String.format(Locale.ROOT, "%.2f Sv", sieverts);
        if (sieverts >= 1.0E-3) return String.format(Locale.ROOT, "%.2f mSv", sieverts * 1.0E3);
        return String.format(Locale.ROOT, "%.1f μSv", sieverts * 1.0E6);
    }
}
