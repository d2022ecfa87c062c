/*
 * Turns a break on a core's land into siege bookkeeping, and beforehand decides whether a reattack
 * block holds the break back. Both paths find the controlling core, work out the attacking side
 * through side(), and use SiegeSavedData. recordAttack first looks for this side's siege on the
 * core and adds one to its count. Only when there is none does it check the open window and the
 * defender's recovery protection; it then creates a siege with the core's current position and
 * radius, logs it and sends notices. attackerName turns a side back into a display name for
 * messages and logs.
 */
package com.daldanex.moveearth_addtional.s2.siege;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.ServerSchedule;
import com.daldanex.moveearth_addtional.s2.dispatch.AttributionSnapshotService;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.s2.recovery.NationRecoverySavedData;
import com.daldanex.moveearth_addtional.s2.territory.TerritorySavedData;
import com.daldanex.moveearth_addtional.s2.time.OpenTimeService;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * 攻城の開始と記録。攻める側は、凍結された派遣契約の帰属があればその国、なければプレイヤーの国、
 * 国が無ければプレイヤー個人。攻城の開始は開放時間（19:00〜23:00）に限る。
 */
public final class SiegeService {
    private SiegeService() {
    }

    /** frozen: fixed when the dispatch contract was taken, so the actor attacks for that nation. */
    public record AttackAttribution(UUID actorId, UUID nationId, boolean frozen, UUID contractId) {}

    /** Null lets the break through; otherwise the reattack block the side is still under. */
    public static Component breakBlockReason(ServerPlayer player, ServerLevel level, BlockPos pos) {
        MinecraftServer server = level.getServer();
        TerritorySavedData.CoreRecord core = TerritorySavedData.get(server)
                .controllingCore(server, level.dimension().location(), pos).orElse(null);
        // Land that no core controls has no defender, so nothing blocks there.
        if (core == null) return null;
        // The side is worked out from scratch, so a frozen contract attribution can block a player
        // for a nation other than their own.
        long until = SiegeSavedData.get(server).reattackBlockedUntil(side(player), core.nationId());
        long now = ServerSchedule.clock().instant().getEpochSecond();
        // When blocked, adding 1199 before dividing by 1200 rounds up: 1 tick left shows 1 minute,
        // 1200 shows 1, and 1201 shows 2.
        if (!SiegeReattackPolicy.blocked(until, now)) return null;
        // Open-time ticks left, shown in whole minutes rounded up.
        return Component.translatable("message.moveearth_addtional.siege.reattack_blocked",
                (SiegeReattackPolicy.remainingOpenTicks(until, now) + 1_199L) / 1_200L);
    }

    /**
     * An attack on a core the side already besieges is recorded at any time; a new siege needs the
     * start window open and the defender out of recovery protection. silent keeps the defenders'
     * notice of a new siege back.
     */
    public static SiegeSavedData.AttemptResult recordAttack(ServerPlayer player, ServerLevel level, BlockPos pos, boolean silent) {
        MinecraftServer server = level.getServer();
        TerritorySavedData.CoreRecord core = TerritorySavedData.get(server)
                .controllingCore(server, level.dimension().location(), pos).orElseThrow();
        SiegeSavedData sieges = SiegeSavedData.get(server);
        UUID side = side(player);
        SiegeSavedData.SiegeRecord existing = sieges.siegeOn(core.id(), side).orElse(null);
        // Because this check comes first, an ongoing siege never yields START_WINDOW_CLOSED or
        // RECOVERY_PROTECTED.
        if (existing != null) {
            return new SiegeSavedData.AttemptResult(SiegeSavedData.AttemptStatus.RECORDED, sieges.recordAttack(existing));
        }
        // Nothing is stored when refused, so a later attempt inside the window can still start the
        // siege.
        if (!ServerSchedule.isOpen()) return new SiegeSavedData.AttemptResult(SiegeSavedData.AttemptStatus.START_WINDOW_CLOSED, null);
        long openNow = OpenTimeService.now(server);
        NationRecoverySavedData recoveries = NationRecoverySavedData.get(server);
        // A waived recovery episode gives no protection; any other episode eligible at openNow
        // refuses the start.
        if (recoveries.eligibleForNation(core.nationId(), openNow).filter(episode -> !episode.waived()).isPresent()) {
            return new SiegeSavedData.AttemptResult(SiegeSavedData.AttemptStatus.RECOVERY_PROTECTED, null);
        }
        // side equals the player id only when side() fell back to the player: no frozen nation and
        // no nation membership.
        boolean individual = side.equals(player.getUUID());
        // Position, dimension and radius are copied from the core as it is now. startedAt takes
        // OpenTimeService.now, not the clock used for reattack blocks, and attacks starts at 1 for
        // this break.
        SiegeSavedData.SiegeRecord siege = new SiegeSavedData.SiegeRecord(UUID.randomUUID(),
                side, individual, core.nationId(), core.id(), core.dimension(),
                core.pos(), core.radius(), openNow, 1);
        sieges.start(siege);
        NationSavedData nations = NationSavedData.get(server);
        String attacker = attackerName(server, nations, side, individual);
        Moveearth_addtional.LOGGER.info("Siege of core {} of nation {} started by {}", core.id(), core.nationId(), attacker);
        Component notice = MoveEarthMessage.warning(Component.translatable("message.moveearth_addtional.siege.started",
                attacker, core.pos().getX(), core.pos().getY(), core.pos().getZ()));
        // The attacker gets the notice even when silent is set.
        player.sendSystemMessage(notice);
        if (!silent) {
            for (ServerPlayer member : server.getPlayerList().getPlayers()) {
                // Only online members of the defending nation are told; this code sends nothing
                // later to members who were offline.
                if (nations.nationIdFor(member.getUUID()).filter(core.nationId()::equals).isPresent()) member.sendSystemMessage(notice);
            }
        }
        return new SiegeSavedData.AttemptResult(SiegeSavedData.AttemptStatus.STARTED, siege);
    }

    /** A nation's name, or for an individual's siege the player's name as last seen. */
    public static String attackerName(MinecraftServer server, NationSavedData nations, UUID side, boolean individual) {
        // A nation side with no stored nation shows as ?.
        if (!individual) return nations.nation(side).map(NationSavedData.Nation::name).orElse("?");
        ServerPlayer online = server.getPlayerList().getPlayer(side);
        // An offline player falls back to the profile cache, and an id unknown there shows as ?.
        return online != null ? online.getScoreboardName()
                : server.getProfileCache().get(side).map(GameProfile::getName).orElse("?");
    }

    /** The attacking side: the frozen attribution's nation, else the player's nation, else the player. */
    private static UUID side(ServerPlayer player) {
        AttackAttribution attribution = AttributionSnapshotService.attribution(player, "siege");
        // A frozen attribution without a nation falls through to the player's own nation.
        if (attribution != null && attribution.frozen() && attribution.nationId() != null) return attribution.nationId();
        UUID nation = nationOf(player);
        return nation != null ? nation : player.getUUID();
    }

    private static UUID nationOf(ServerPlayer player) {
        return NationSavedData.get(player.server).nationIdFor(player.getUUID()).orElse(null);
    }
}
