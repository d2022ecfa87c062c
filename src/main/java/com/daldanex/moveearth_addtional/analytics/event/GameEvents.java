/*
 * Writes one info line per event: the type's constant name, the player's scoreboard name and UUID,
 * then the amount and the detail as given.
 */
package com.daldanex.moveearth_addtional.analytics.event;

import com.daldanex.moveearth_addtional.Moveearth_addtional;

import net.minecraft.server.level.ServerPlayer;

/** Game events are written to the server log, one line each, where operators read them. */
public final class GameEvents {
    private GameEvents() {
    }

    /**
     * Nothing is summed or stored here; each call is one log line and nothing more.
     */
    public static void player(GameEventType type, ServerPlayer player, long amount, String detail) {
        Moveearth_addtional.LOGGER.info("Game event {} by {} ({}): {} {}", type, player.getScoreboardName(),
                player.getUUID(), amount, detail);
    }
}
