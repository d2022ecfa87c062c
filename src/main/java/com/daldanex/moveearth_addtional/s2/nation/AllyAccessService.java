/*
 * Finds the nation that controls a block position from territory data, then grants storage access
 * by comparing that nation with the player's own nation and its allies.
 */
package com.daldanex.moveearth_addtional.s2.nation;

import com.daldanex.moveearth_addtional.s2.territory.TerritorySavedData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/** Who hosts a place, and whose storage there a player may use: the host nation's members and its allies. */
public final class AllyAccessService {
    private AllyAccessService() {
    }

    /** The nation whose land the position is in, in the player's level; null on no nation's land. */
    public static UUID hostAt(ServerPlayer player, BlockPos pos) {
        return TerritorySavedData.get(player.server)
                .controllingNation(player.server, player.level().dimension().location(), pos).orElse(null);
    }

    public static boolean canUseStorage(ServerPlayer player, BlockPos pos) {
        UUID host = hostAt(player, pos);
        NationSavedData nations = NationSavedData.get(player.server);
        UUID own = nations.nationIdFor(player.getUUID()).orElse(null);
        // No host means no access. A player in no nation has own set to null, which fails equals
        // and which relation treats as NEUTRAL, so only members and allies pass.
        return host != null && (host.equals(own) || nations.isAllied(host, own));
    }
}
