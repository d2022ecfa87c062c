/*
 * Works out the current day's id and the next midnight from the server schedule's clock in its
 * zone. Each of the two methods reads the clock separately.
 */
package com.daldanex.moveearth_addtional.pvp.reward;

import com.daldanex.moveearth_addtional.ServerSchedule;

import java.time.LocalDate;
import java.time.ZonedDateTime;

/** The server's day: the local date in the server's zone, reset at local midnight. */
public final class ServerOpenDayCycle {
    private ServerOpenDayCycle() {
    }

    /** The day's id, such as "2026-12-15". */
    public static String currentId() {
        return LocalDate.now(ServerSchedule.clock().withZone(ServerSchedule.ZONE)).toString();
    }

    public static ZonedDateTime nextReset() {
        // At 23:30 this gives 00:00 of the next day in the server's zone.
        return LocalDate.now(ServerSchedule.clock().withZone(ServerSchedule.ZONE)).plusDays(1).atStartOfDay(ServerSchedule.ZONE);
    }
}
