/*
 * Stateless checks behind hidden milestones: clock windows in the server schedule's zone, a short
 * nation lifetime, per-day counting, and whether land belongs to another nation. Callers pass in
 * times and stored values, and they persist any results themselves.
 */
package com.daldanex.moveearth_addtional.s2.presence;

import com.daldanex.moveearth_addtional.ServerSchedule;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.UUID;

/** Pure rules for knowledge, exploration and social milestones that have no quest counter. */
public final class HiddenAdvancementPolicy {
    public static final int MONOLOGUE_LINES = 10;
    public static final int WIKI_OPENS = 50;
    public static final int WRONG_TURN_DEATHS = 5;
    public static final int INMATE_CAPTURES_PER_DAY = 2;
    public static final long SHORT_REIGN_MILLIS = 60L * 60L * 1000L;
    public static final double GLOWING_DOSE = 0.001D;
    public static final double FRESH_FROM_BATH_DOSE = 0.000050D;
    static final int LAST_ORDERS_MINUTES = 5;

    private HiddenAdvancementPolicy() {
    }

    public static boolean openingRush(ZonedDateTime time) {
        ZonedDateTime local = time.withZoneSameInstant(ServerSchedule.ZONE);
        // True for the whole minute from 19:00:00 to 19:00:59 local time.
        return local.getHour() == 19 && local.getMinute() == 0;
    }

    public static boolean lastOrders(ZonedDateTime time) {
        ZonedDateTime local = time.withZoneSameInstant(ServerSchedule.ZONE);
        // With LAST_ORDERS_MINUTES at 5, this accepts 22:55 through 22:59 local time.
        return local.getHour() == 22 && local.getMinute() >= 60 - LAST_ORDERS_MINUTES;
    }

    public static boolean shortReign(long foundedAtMillis, long disbandedAtMillis) {
        // Zero or negative founding times and disbanding before founding never count, so a
        // 59-minute gap qualifies and exactly 60 minutes does not.
        return foundedAtMillis > 0L
                && disbandedAtMillis >= foundedAtMillis
                && disbandedAtMillis - foundedAtMillis < SHORT_REIGN_MILLIS;
    }

    public static long day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ServerSchedule.ZONE).toLocalDate().toEpochDay();
    }

    public static int countToday(long storedDay, int storedCount, long today) {
        // On the same stored day the count goes up by one, so stored day 19000 with count 1 and
        // today 19000 gives 2. Any other day restarts at 1, and a negative stored count is treated
        // as 0.
        return storedDay == today ? Math.max(0, storedCount) + 1 : 1;
    }

    public static boolean foreignLand(UUID landNationId, UUID ownNationId) {
        // A player with no nation (null) counts as foreign on any claimed land, and unclaimed land
        // (null) never counts.
        return landNationId != null && !landNationId.equals(ownNationId);
    }
}
