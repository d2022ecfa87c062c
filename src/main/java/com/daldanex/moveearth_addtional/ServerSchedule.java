package com.daldanex.moveearth_addtional;

import java.time.ZoneId;

/**
 * The server's clock: it opens 19:00-23:00 in this zone each day, and every day-bound rule
 * (reattack window, daily resets, hidden advancements) reads local time here.
 */
public final class ServerSchedule {
    public static final ZoneId ZONE = ZoneId.of("Asia/Tokyo");

    private ServerSchedule() {}
}
