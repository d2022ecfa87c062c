/*
 * Upload rules: staff always pass, players without a nation are refused, and others pass while
 * today's count is below the limit. A limit of 3 allows counts 0, 1 and 2.
 */
package com.daldanex.moveearth_addtional.compat.paintings;

public final class PaintingUploadPolicy {
    public enum Verdict { ALLOWED, NO_NATION, DAILY_LIMIT }

    private PaintingUploadPolicy() {}

    public static Verdict check(boolean staff, boolean inNation, int usedToday, int dailyLimit) {
        if (staff) return Verdict.ALLOWED;
        if (!inNation) return Verdict.NO_NATION;
        return usedToday < dailyLimit ? Verdict.ALLOWED : Verdict.DAILY_LIMIT;
    }

    /**
     * A count stored for another day reads as zero; that is how the daily reset happens without
     * clearing stored data.
     */
    public static int usedToday(String countedDay, int count, String today) {
        return today.equals(countedDay) ? count : 0;
    }
}
