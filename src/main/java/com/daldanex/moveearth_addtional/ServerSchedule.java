/*
 * Holds the one replaceable Clock that every time rule reads, fixed to ZONE, and decides whether
 * the current local time falls in the nightly open window.
 */
package com.daldanex.moveearth_addtional;

import java.time.Clock;
import java.time.LocalTime;
import java.time.ZoneId;

/**
 * The server's clock: it opens 19:00-23:00 in this zone each day, and every day-bound rule
 * (reattack window, daily resets, hidden advancements) reads local time here.
 */
public final class ServerSchedule {
    public static final ZoneId ZONE = ZoneId.of("Asia/Tokyo");

    /** The one clock the mod's time rules read: the system clock, unless the host moves it. */
    private static Clock clock = Clock.system(ZONE);

    private ServerSchedule() {}

    public static Clock clock() {
        return clock;
    }

    /**
     * Every later clock() and isOpen() call sees the new clock; for example, Clock.fixed at 20:00
     * in ZONE makes isOpen() true.
     */
    public static void setClock(Clock next) {
        clock = next;
    }

    /** Whether the clock is in today's open hours, 19:00 up to 23:00. */
    public static boolean isOpen() {
        // The start is inclusive and the end exclusive: 19:00:00 and 22:59:59 are open, while
        // 18:59:59 and 23:00:00 are closed.
        LocalTime time = LocalTime.ofInstant(clock.instant(), ZONE);
        return !time.isBefore(LocalTime.of(19, 0)) && time.isBefore(LocalTime.of(23, 0));
    }
}
