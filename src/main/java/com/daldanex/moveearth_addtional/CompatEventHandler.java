/*
 * A static-only holder, closed to instantiation, for questions the compat rules ask about a
 * player; its one query gives false for any player.
 */
package com.daldanex.moveearth_addtional;

import net.minecraft.server.level.ServerPlayer;

/** What the compat rules ask of a player's state in other mods. */
public final class CompatEventHandler {
    private CompatEventHandler() {
    }

    /** Whether the player is downed (knocked out but not dead). No downed state is in this code: never. */
    public static boolean isPlayerDown(ServerPlayer player) {
        return false;
    }
}
