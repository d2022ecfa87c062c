package com.daldanex.moveearth_addtional;

import java.time.Clock;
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

    public static void setClock(Clock next) {
        clock = next;
    }
}
