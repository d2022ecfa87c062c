/*
 * Sends chat notices as a dispatch contract reaches each stage: created, progressed, funded and
 * activated. Each notice is a translatable component whose key is KEY plus a suffix, filled with
 * nation names, the contract side and a target description. Recipients are either listed players,
 * reached only while online, or online members of a nation who hold a given permission. progressed
 * compares the contract before and after a change, so each of its notices fires on the transition
 * rather than on every later update.
 */
package com.daldanex.moveearth_addtional.s2.dispatch;

import com.daldanex.moveearth_addtional.config.RecoveryDispatchConfig;
import com.daldanex.moveearth_addtional.s2.S2Permission;
import com.daldanex.moveearth_addtional.s2.dispatch.DispatchContractSavedData.Contract;
import com.daldanex.moveearth_addtional.s2.dispatch.DispatchContractSavedData.Side;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.s2.siege.SiegeSavedData.SiegeRecord;
import com.daldanex.moveearth_addtional.s2.territory.TerritorySavedData;
import com.daldanex.moveearth_addtional.s2.territory.TerritorySavedData.CoreRecord;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * 派遣契約の提案・参加同意・資金確保・開戦を関係者へ知らせる。
 *
 * <p>国宛ての通知は、その国のオンラインのメンバーのうち必要な権限を持つ者に届ける。</p>
 */
final class DispatchNudges {
    /**
     * This is the prefix for every message key here except the side labels, which use the screen
     * key space.
     */
    private static final String KEY = "message.moveearth_addtional.dispatch.";

    private DispatchNudges() { }

    static void created(MinecraftServer server, Contract contract) {
        var nations = NationSavedData.get(server);
        // The provider nation's dispatch managers get the request, while the chosen participants
        // get a separate notice.
        tellNation(server, contract.providerNation(), S2Permission.MANAGE_DISPATCH,
                Component.translatable(KEY + "request", name(nations, contract.employerNation()), side(contract), target(server, contract)));
        tellPlayers(server, contract.participants(),
                Component.translatable(KEY + "chosen", name(nations, contract.employerNation()), side(contract)));
    }

    static void progressed(MinecraftServer server, Contract before, Contract after) {
        // Fires only when provider approval turns from false to true. Players who have already
        // consented are removed first; for example, participants {A,B,C} with consents {B} leaves
        // A and C to be asked.
        if (!before.providerApproved() && after.providerApproved()) {
            // The set is copied into a new LinkedHashSet, so removeAll leaves the contract's own
            // set alone and keeps the participant order.
            var remaining = new LinkedHashSet<>(after.participants());
            remaining.removeAll(after.consents());
            tellPlayers(server, remaining,
                    Component.translatable(KEY + "consent_needed", name(NationSavedData.get(server), after.employerNation())));
        }
        // mayFund is evaluated on both states from the approval flags and counts. The treasury
        // notice goes out only when the result turns from false to true, so later updates do not
        // repeat it.
        boolean fundableBefore = DispatchContractPolicy.mayFund(before.employerApproved(), before.providerApproved(),
                before.participants().size(), before.consents().size());
        boolean fundableAfter = DispatchContractPolicy.mayFund(after.employerApproved(), after.providerApproved(),
                after.participants().size(), after.consents().size());
        if (!fundableBefore && fundableAfter) {
            tellNation(server, after.employerNation(), S2Permission.MANAGE_TREASURY,
                    Component.translatable(KEY + "fund_needed", name(NationSavedData.get(server), after.providerNation())));
        }
    }

    static void funded(MinecraftServer server, Contract contract) {
        var nations = NationSavedData.get(server);
        // Offense notices name the employer and defense notices name the opponent nation, and both
        // include the target.
        Component message = contract.side() == Side.OFFENSE
                ? Component.translatable(KEY + "wait_offense", name(nations, contract.employerNation()), target(server, contract))
                : Component.translatable(KEY + "wait_defense", name(nations, contract.opponentNation()), target(server, contract));
        tellPlayers(server, contract.participants(), message);
        // The same message goes to participants and to the provider's dispatch managers, so a
        // player in both groups receives it twice.
        tellNation(server, contract.providerNation(), S2Permission.MANAGE_DISPATCH, message);
    }

    static void activated(MinecraftServer server, Contract contract, SiegeRecord siege) {
        // The coordinates come from the siege core, and the radius is read from config when the
        // notice is sent.
        tellPlayers(server, contract.participants(),
                Component.translatable(KEY + "activated", name(NationSavedData.get(server), contract.employerNation()),
                        side(contract), siege.corePos().getX(), siege.corePos().getY(), siege.corePos().getZ(),
                        RecoveryDispatchConfig.dispatchBattlefieldRadius()));
    }

    static Component target(MinecraftServer server, Contract contract) {
        CoreRecord target = TerritorySavedData.get(server).coreById(contract.targetCoreId()).orElse(null);
        // An unknown core id yields "?" instead of failing, so the notice is still sent.
        if (target == null) return Component.literal("?");
        return Component.translatable(KEY + "target", name(NationSavedData.get(server), target.nationId()),
                Component.translatable(KEY + "core." + target.type().name().toLowerCase(Locale.ROOT)),
                target.pos().getX(), target.pos().getZ());
    }

    private static Component side(Contract contract) {
        return Component.translatable("screen.moveearth_addtional.dispatch.side." + contract.side().name().toLowerCase(Locale.ROOT));
    }

    private static String name(NationSavedData nations, UUID nation) {
        // A null id and an unknown nation both render as "?".
        return nation == null ? "?" : nations.nation(nation).map(NationSavedData.Nation::name).orElse("?");
    }

    private static void tellPlayers(MinecraftServer server, Set<UUID> ids, Component message) {
        for (var id : ids) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            // getPlayer gives null for offline players, who are skipped and not queued.
            if (player != null) player.sendSystemMessage(MoveEarthMessage.info(message));
        }
    }

    /** 国のオンラインのメンバーのうち、指定の権限を持つ者にだけ送る。 */
    private static void tellNation(MinecraftServer server, UUID nationId, S2Permission need, Component message) {
        NationSavedData nations = NationSavedData.get(server);
        NationSavedData.Nation nation = nations.nation(nationId).orElse(null);
        // If the nation id is unknown, nobody is notified.
        if (nation == null) return;
        for (var member : nation.members().keySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(member);
            // The permission is checked per member through nations.can, so current roles decide
            // who receives the notice.
            if (player != null && nations.can(member, need)) player.sendSystemMessage(MoveEarthMessage.info(message));
        }
    }
}
