/*
 * Decides whether a player may take stored goods at a position during a siege. The place's host
 * nation comes from AllyAccessService. The player's side is their nation or, failing that, their
 * own id, which matches how sieges record individual attackers. Access needs an active siege that
 * this side runs against the host, with the position inside the area of one of this side's own
 * sieges on that host.
 */
package com.daldanex.moveearth_addtional.s2.siege;

import com.daldanex.moveearth_addtional.s2.nation.AllyAccessService;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.s2.territory.TerritorySavedData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/** Loot rights of a siege: its attackers may take the besieged nation's storage inside the siege's combat area. */
public final class SiegeLootService {
    /** formerOwner is the nation whose land the place is, null on no nation's land. */
    public record Access(UUID formerOwner, boolean allowed) {}

    private SiegeLootService() {
    }

    public static Access access(ServerPlayer player, BlockPos pos) {
        UUID host = AllyAccessService.hostAt(player, pos);
        // With no host, formerOwner is null and access is refused.
        if (host == null) return new Access(null, false);
        UUID side = NationSavedData.get(player.server).nationIdFor(player.getUUID()).orElse(player.getUUID());
        TerritorySavedData territories = TerritorySavedData.get(player.server);
        SiegeSavedData sieges = SiegeSavedData.get(player.server);
        // For example, with nations A and C both besieging nation B but at different cores, a
        // member of C gets -1 as the radius of A's core, the value combatAt treats as a gone core,
        // so A's area never counts for C.
        boolean allowed = sieges.activeFor(host).stream()
                .anyMatch(siege -> siege.attackerNation().equals(side)) && sieges
                .combatAt(host, player.level().dimension().location(), pos,
                        // Another side's siege on the same nation gives this side no area.
                        coreId -> sieges.siegeOn(coreId, side).isEmpty() ? -1
                                : territories.coreById(coreId).map(TerritorySavedData.CoreRecord::radius).orElse(-1));
        return new Access(host, allowed);
    }
}
