/*
 * Feeds live server state into DetectorAccessPolicy: each check looks up the player's nation in
 * NationSavedData, works out nation rights and operator level, and passes them to the pure policy.
 * settle reconciles a detector's owner with the nations that currently exist. account picks the
 * ledger account the detector draws from. watchers and ownerLabel supply notification targets and
 * display text.
 */
package com.daldanex.moveearth_addtional.detector;

import com.daldanex.moveearth_addtional.block.entity.PlayerDetectorBlockEntity;
import com.daldanex.moveearth_addtional.economy.EconomyLedgerSavedData;
import com.daldanex.moveearth_addtional.s2.S2Permission;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** 国家状態・退出時解放・仮想口座権限を検出器から一貫して扱うための判定境界。 */
public final class DetectorOwnership {
    private DetectorOwnership() {
    }

    /**
     * Returns false when the owning nation no longer exists, after calling release, and also when
     * there is no owner at all. A personally owned detector whose owner has since joined a nation
     * is moved to that nation and still counts as held.
     */
    public static boolean settle(MinecraftServer server, PlayerDetectorBlockEntity detector) {
        NationSavedData nations = NationSavedData.get(server);
        UUID nation = detector.getOwnerNation();
        if (nation != null) {
            if (nations.nation(nation).isPresent()) {
                return true;
            }
            detector.release();
            return false;
        }
        UUID owner = detector.getOwnerUUID();
        if (owner == null) {
            return false;
        }
        nations.nationIdFor(owner).ifPresent(joined -> detector.setOwnerNation(joined, false));
        return true;
    }

    /**
     * Until settle moves a joined owner's detector to their nation, the detector keeps using the
     * player's own account.
     */
    public static EconomyLedgerSavedData.Account account(PlayerDetectorBlockEntity detector) {
        return detector.getOwnerNation() != null
                ? EconomyLedgerSavedData.Account.nation(detector.getOwnerNation())
                : EconomyLedgerSavedData.Account.player(detector.getOwnerUUID());
    }

    public static DetectorAccessPolicy.Relation relation(
            NationSavedData nations,
            PlayerDetectorBlockEntity detector,
            ServerPlayer player) {
        UUID playerNation = nations.nationIdFor(player.getUUID()).orElse(null);
        UUID ownerNation = detector.getOwnerNation();
        // The alliance lookup runs only for nation-owned detectors, because relation ignores the
        // flag otherwise.
        return DetectorAccessPolicy.relation(ownerNation, detector.getOwnerUUID(), player.getUUID(),
                playerNation, ownerNation != null && nations.isAllied(ownerNation, playerNation));
    }

    /**
     * Operator here means permission level LEVEL_GAMEMASTERS or higher, which overrides ownership
     * entirely.
     */
    public static boolean mayManage(ServerPlayer player, PlayerDetectorBlockEntity detector) {
        NationSavedData nations = NationSavedData.get(player.server);
        return DetectorAccessPolicy.mayManage(detector.getOwnerNation(), detector.getOwnerUUID(),
                player.getUUID(), nations.nationIdFor(player.getUUID()).orElse(null),
                nationRights(nations, player), player.hasPermissions(Commands.LEVEL_GAMEMASTERS));
    }

    /**
     * Anyone who may manage may also view, so operators see every detector, while allied visitors
     * never can.
     */
    public static boolean mayView(ServerPlayer player, PlayerDetectorBlockEntity detector) {
        NationSavedData nations = NationSavedData.get(player.server);
        return mayManage(player, detector) || DetectorAccessPolicy.mayView(detector.getOwnerNation(),
                detector.getOwnerUUID(), player.getUUID(), nations.nationIdFor(player.getUUID()).orElse(null));
    }

    /**
     * Operators and players in no nation may place; nation members need one of the rights checked
     * by nationRights.
     */
    public static boolean mayPlace(ServerPlayer player) {
        NationSavedData nations = NationSavedData.get(player.server);
        return DetectorAccessPolicy.mayPlace(nations.nationIdFor(player.getUUID()).orElse(null),
                nationRights(nations, player), player.hasPermissions(Commands.LEVEL_GAMEMASTERS));
    }

    /**
     * Collects only online players whose relation is MEMBER, leaving out allies, and fetches the
     * nation table once for the whole loop.
     */
    public static List<ServerPlayer> watchers(MinecraftServer server, PlayerDetectorBlockEntity detector) {
        NationSavedData nations = NationSavedData.get(server);
        List<ServerPlayer> watchers = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (relation(nations, detector, player) == DetectorAccessPolicy.Relation.MEMBER) {
                watchers.add(player);
            }
        }
        return watchers;
    }

    /**
     * Never null: a missing name or a vanished nation gives an empty string. A found nation reads
     * like "Name [TAG]".
     */
    public static String ownerLabel(MinecraftServer server, PlayerDetectorBlockEntity detector) {
        UUID nation = detector.getOwnerNation();
        if (nation == null) {
            return detector.getOwnerName() == null ? "" : detector.getOwnerName();
        }
        return NationSavedData.get(server).nation(nation)
                .map(found -> found.name() + " [" + found.tag() + "]").orElse("");
    }

    /**
     * Either permission alone counts as the nation role for managing and placing.
     */
    private static boolean nationRights(NationSavedData nations, ServerPlayer player) {
        return nations.can(player.getUUID(), S2Permission.BASTION_ACCESS)
                || nations.can(player.getUUID(), S2Permission.MANAGE_TREASURY);
    }
}
