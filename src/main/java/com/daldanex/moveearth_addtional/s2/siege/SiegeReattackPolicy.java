/*
 * Works out siege re-attack timing in the server's zone: the next 19:00 opening after a given
 * moment, whether a block is still in force, and how many ticks of today's 19:00–23:00 window the
 * block still covers.
 */
package com.daldanex.moveearth_addtional.s2.siege;

import com.daldanex.moveearth_addtional.ServerSchedule;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;

public final class SiegeReattackPolicy {
    private SiegeReattackPolicy() {}

    public static long nextOpening(long nowEpochSecond) {
        ZonedDateTime now = Instant.ofEpochSecond(nowEpochSecond).atZone(ServerSchedule.ZONE);
        ZonedDateTime today = now.toLocalDate().atTime(19, 0).atZone(ServerSchedule.ZONE);
        // At exactly 19:00, now is not before today's opening, so the next day's 19:00 is
        // returned.
        return (now.isBefore(today) ? today : today.plusDays(1)).toEpochSecond();
    }

    public static boolean blocked(long blockedUntil, long nowEpochSecond) {
        return blockedUntil > nowEpochSecond;
    }

    public static long remainingOpenTicks(long blockedUntil, long nowEpochSecond) {
        if (!blocked(blockedUntil, nowEpochSecond)) return 0L;
        ZonedDateTime now = Instant.ofEpochSecond(nowEpochSecond).atZone(ServerSchedule.ZONE);
        LocalDate date = now.toLocalDate();
        long open = date.atTime(19, 0).atZone(ServerSchedule.ZONE).toEpochSecond();
        long close = date.atTime(23, 0).atZone(ServerSchedule.ZONE).toEpochSecond();
        long overlap = Math.max(0L, Math.min(blockedUntil, close) - Math.max(nowEpochSecond, open));
        // Seconds become ticks at 20 per second. For example, at 20:00 with a block until 21:30
        // the overlap is 5400 s, giving 108000 ticks. A block that misses the window still returns
        // 1, so a blocked caller never gets zero.
        return Math.max(1L, overlap * 20L);
    }
}
