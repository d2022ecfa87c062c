/*
 * Static holder for the last zone payload, replaced whole by setZone and reset by PvpClientState
 * on logout. Its blink colour is worked out from the clock passed in.
 */
package com.daldanex.moveearth_addtional.client.pvp;

import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpZonePacket;

/** The zone of the match as this client last heard of it. */
public final class PvpHardpointClientState {
    private static S2C_PvpZonePacket zone = S2C_PvpZonePacket.INACTIVE;

    private PvpHardpointClientState() {
    }

    /** Never null: inactive outside a match. */
    public static S2C_PvpZonePacket zone() {
        return zone;
    }

    public static void setZone(S2C_PvpZonePacket next) {
        zone = next;
    }

    /** The zone's colour (ARGB): amber, brightening every other half second. */
    public static int color(long millis) {
        // Example: 1200 ms gives 1200 / 500 = 2, which is even, so the darker amber; 1700 ms gives
        // 3, so the lighter one.
        return (millis / 500L) % 2L == 0L ? 0xFFFFB454 : 0xFFFFD08A;
    }
}
