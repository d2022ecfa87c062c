package com.daldanex.moveearth_addtional.pvp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** PvP の試合。参加中のプレイヤーは国の規則（休戦、領土の保護）の外にいる。 */
public final class PvpMatchManager {
    public static final PvpMatchManager INSTANCE = new PvpMatchManager();

    private final Set<UUID> participants = new HashSet<>();

    private PvpMatchManager() {
    }

    public boolean isActive(ServerPlayer player) {
        return participants.contains(player.getUUID());
    }
}
