/*
 * Decides whether a block lies on settlement-protected land. It finds the core controlling pos in
 * the level's dimension, then asks the server-wide siege data whether that core's nation is under
 * truce or the core itself is protected. Land that no core controls is never protected.
 */
package com.daldanex.moveearth_addtional.s2.siege;

import com.daldanex.moveearth_addtional.s2.territory.TerritorySavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** 精算休戦中の国の土地、または休戦で守られている核の土地は、攻城で崩せない。 */
public final class OfflineDefenseService {
    private OfflineDefenseService() {
    }

    public static boolean settlementProtected(ServerLevel level, BlockPos pos) {
        MinecraftServer server = level.getServer();
        SiegeSavedData sieges = SiegeSavedData.get(server);
        return TerritorySavedData.get(server).controllingCore(server, level.dimension().location(), pos)
                .filter(core -> sieges.isNationSettlementProtected(core.nationId())
                        || sieges.isCoreSettlementProtected(core.id()))
                .isPresent();
    }
}
