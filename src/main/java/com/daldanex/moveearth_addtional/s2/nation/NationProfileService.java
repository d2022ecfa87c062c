/*
 * Builds one nation's profile for a viewing player and sends it as a single packet. The packet
 * holds members with the owner first, allied and hostile nations sorted by name, opponents in
 * active sieges, and territory counts. Member online status is filled in only when the viewer
 * belongs to that nation or to an allied one; otherwise every member shows offline.
 */
package com.daldanex.moveearth_addtional.s2.nation;

import com.daldanex.moveearth_addtional.network.s2c.nation.S2C_NationProfilePacket;
import com.daldanex.moveearth_addtional.s2.siege.SiegeSavedData;
import com.daldanex.moveearth_addtional.s2.siege.SiegeService;
import com.daldanex.moveearth_addtional.s2.territory.TerritorySavedData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class NationProfileService {
    private NationProfileService() {
    }

    /** 国のプロフィールを viewer に送る。国が無ければ空のプロフィールを送る。オンライン表示は自国と同盟国のみ */
    public static void send(ServerPlayer viewer, UUID nationId) {
        MinecraftServer server = viewer.server;
        NationSavedData nations = NationSavedData.get(server);
        NationSavedData.Nation nation = nations.nation(nationId).orElse(null);
        if (nation == null) {
            // An unknown nation id still gets a reply, with empty strings, zero counts and empty
            // lists.
            PacketDistributor.sendToPlayer(viewer, new S2C_NationProfilePacket(nationId,
                    "", "", "", 0, 0, false, List.of(), List.of(), List.of(), List.of()));
            return;
        }
        UUID viewerNation = nations.nationIdFor(viewer.getUUID()).orElse(null);
        boolean onlineShown = nationId.equals(viewerNation) || nations.isAllied(nationId, viewerNation);
        // May be null if the owner id is not among the members; the owner name is then sent as
        // empty.
        NationSavedData.Member owner = nation.members().get(nation.ownerId());
        // The key is false for the owner and true for everyone else, and false sorts first. The
        // owner therefore leads and the rest follow in case-insensitive name order, for example
        // owner Zed, then alice, then Bob.
        List<S2C_NationProfilePacket.Member> members = nation.members().values().stream()
                .sorted(Comparator.comparing((NationSavedData.Member member) -> !member.id().equals(nation.ownerId()))
                        .thenComparing(NationSavedData.Member::lastKnownName, String.CASE_INSENSITIVE_ORDER))
                .map(member -> new S2C_NationProfilePacket.Member(member.lastKnownName(),
                        onlineShown && server.getPlayerList().getPlayer(member.id()) != null))
                .toList();
        // 同盟国と敵対国の一覧
        List<S2C_NationProfilePacket.Ref> allies = new ArrayList<>();
        List<S2C_NationProfilePacket.Ref> hostiles = new ArrayList<>();
        // Any relation other than ALLIED or HOSTILE leaves the other nation out of both lists.
        for (NationSavedData.Nation other : nations.nations().values()) {
            if (other.id().equals(nationId)) {
                continue;
            }
            NationSavedData.DiplomacyRelation relation = nations.relation(nationId, other.id());
            S2C_NationProfilePacket.Ref ref = new S2C_NationProfilePacket.Ref(other.id(), other.name(), other.tag());
            if (relation == NationSavedData.DiplomacyRelation.ALLIED) {
                allies.add(ref);
            } else if (relation == NationSavedData.DiplomacyRelation.HOSTILE) {
                hostiles.add(ref);
            }
        }
        allies.sort(Comparator.comparing(S2C_NationProfilePacket.Ref::name, String.CASE_INSENSITIVE_ORDER));
        hostiles.sort(Comparator.comparing(S2C_NationProfilePacket.Ref::name, String.CASE_INSENSITIVE_ORDER));
        // 進行中の攻城戦の相手一覧。個人での攻撃者は SiegeService で名前を解決する
        List<S2C_NationProfilePacket.War> wars = new ArrayList<>();
        for (SiegeSavedData.SiegeRecord siege : SiegeSavedData.get(server).activeFor(nationId)) {
            boolean attacking = siege.attackerNation().equals(nationId);
            UUID opponentId = attacking ? siege.defenderNation() : siege.attackerNation();
            // Solo only when the other side attacks this nation as an individual. When this nation
            // is the attacker, the defender is always shown as a nation.
            boolean solo = siege.individualAttacker() && !attacking;
            String opponentName = solo
                    ? SiegeService.attackerName(server, nations, opponentId, true)
                    : nations.nation(opponentId).map(NationSavedData.Nation::name).orElse("?");
            // An unknown opponent nation falls back to the name ? and an empty tag.
            String opponentTag = solo ? "SOLO" : nations.nation(opponentId).map(NationSavedData.Nation::tag).orElse("");
            wars.add(new S2C_NationProfilePacket.War(opponentName, opponentTag, attacking, solo));
        }
        // Chunk and active outpost counts are those of the profiled nation, not the viewer's.
        TerritorySavedData territories = TerritorySavedData.get(server);
        PacketDistributor.sendToPlayer(viewer, new S2C_NationProfilePacket(nationId,
                nation.name(), nation.tag(), owner == null ? "" : owner.lastKnownName(),
                territories.controlledChunkCount(nationId), territories.activeOutpostCount(nationId),
                onlineShown, members, allies, hostiles, wars));
    }
}
