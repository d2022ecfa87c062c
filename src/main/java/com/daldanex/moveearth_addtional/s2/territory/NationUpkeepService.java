/*
 * Provides the upkeep penalty values that territory and bastion code read, with both passed
 * through unchanged: effectiveTerritoryRadius returns baseRadius for any nation, and penalty
 * always reports the bastion as enabled. canManage is a separate permission check for treasury
 * management.
 */
package com.daldanex.moveearth_addtional.s2.territory;

import com.daldanex.moveearth_addtional.s2.S2Permission;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * 国の維持費の滞納による罰（領土の縮小、拠点防衛の停止）。維持費を請求する仕組みはこのコードに無く、
 * 滞納する国も無いので、罰は無い: 領土は与えられた半径のまま、拠点防衛は有効。
 */
public final class NationUpkeepService {
    private NationUpkeepService() {
    }

    public record Penalty(boolean bastionEnabled) {}

    public static int effectiveTerritoryRadius(MinecraftServer server, UUID nationId, int baseRadius) {
        return baseRadius;
    }

    /** Who may manage the nation's money: holders of MANAGE_TREASURY, the owner among them. */
    public static boolean canManage(ServerPlayer player) {
        return NationSavedData.get(player.server).can(player.getUUID(), S2Permission.MANAGE_TREASURY);
    }

    public static Penalty penalty(MinecraftServer server, UUID nationId) {
        return new Penalty(true);
    }
}
