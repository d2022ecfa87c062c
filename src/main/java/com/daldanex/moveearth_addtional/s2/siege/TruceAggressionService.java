/*
 * Ends a nation's settlement truce when it strikes another nation first, using remembered
 * nation-to-nation hit times. Player damage events and vehicleHit both feed hit(), which asks
 * TruceAggressionPolicy whether the attacker's truce should end, forfeits it if so, and then
 * records the pair with the current wall-clock time. A victim nation answering later is looked up
 * under the reversed pair, which makes its hit count as self-defence. A periodic tick separately
 * ends truces whose recovery protection was waived, and the in-memory hit map is emptied when the
 * server stops.
 */
package com.daldanex.moveearth_addtional.s2.siege;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.pvp.PvpMatchManager;
import com.daldanex.moveearth_addtional.s2.combat.RealPlayers;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.s2.recovery.NationRecoverySavedData;
import com.daldanex.moveearth_addtional.s2.territory.TerritorySavedData;
import com.daldanex.moveearth_addtional.s2.time.OpenTimeService;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Forfeits a nation's settlement truce when one of its members attacks another
 * nation first outside its own territory.
 *
 * <p>Hitting back within the self-defence window costs nothing, and hits on the
 * attacker's own land are only recorded. Players in an active PvP match, on either
 * side, are ignored.</p>
 */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class TruceAggressionService {

    /**
     * Size limit for LAST_HIT; once reached, record() prunes the map before adding.
     */
    private static final int MAX_PAIRS = 4096;

    /**
     * Maps an ordered (hitting nation, hit nation) pair to the System.currentTimeMillis() time of
     * that direction's latest hit; it lives only in memory and is not saved.
     */
    private static final Map<Pair, Long> LAST_HIT = new HashMap<>();

    private TruceAggressionService() {}

    private record Pair(UUID from, UUID to) {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingIncomingDamageEvent event) {
        // Only player victims taking positive damage are considered.
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (event.getAmount() <= 0.0F) return;
        ServerPlayer attacker = RealPlayers.attacker(event.getSource());
        // Ends here when no attacking player is resolved from the damage source, or the player
        // hurt themselves.
        if (attacker == null || attacker == victim) return;
        PvpMatchManager pvp = PvpMatchManager.INSTANCE;
        if (pvp.isActive(attacker) || pvp.isActive(victim)) return;
        NationSavedData nations = NationSavedData.get(attacker.server);
        UUID attackerNation = nations.nationIdFor(attacker.getUUID()).orElse(null);
        UUID victimNation = nations.nationIdFor(victim.getUUID()).orElse(null);
        // A hit on the attacker's own land never ends the truce; it is only
        // recorded so the victim's nation can answer it in self-defence.
        UUID landNation = TerritorySavedData.get(attacker.server).controllingNation(
                attacker.server, victim.level().dimension().location(), victim.blockPosition()).orElse(null);
        // A null attacker nation skips this branch; hit() then returns at once, so hits by
        // nationless players are neither recorded nor punished.
        if (attackerNation != null && attackerNation.equals(landNation)) {
            record(attackerNation, victimNation);
            return;
        }
        hit(attacker.server, attacker, attackerNation, victimNation);
    }

    /** A vehicle driven by the given actor attacked a nation's vehicle. */
    public static void vehicleHit(MinecraftServer server, UUID actorId, UUID attackerNation, UUID vehicleNation) {
        // The actor may be offline and so null; the announcement then shows "?" for the player
        // name.
        ServerPlayer actor = actorId == null ? null : server.getPlayerList().getPlayer(actorId);
        hit(server, actor, attackerNation, vehicleNation);
    }

    /**
     * Shared by player and vehicle hits; a missing nation on either side, or both sides being the
     * same nation, is ignored.
     */
    static void hit(MinecraftServer server, ServerPlayer actor, UUID attackerNation, UUID victimNation) {
        if (attackerNation == null || victimNation == null || attackerNation.equals(victimNation)) return;
        long now = System.currentTimeMillis();
        NationSavedData nations = NationSavedData.get(server);
        SiegeSavedData sieges = SiegeSavedData.get(server);
        // Reversed pair: when the victim's nation last hit the attacker's nation. Example: a
        // victim hit at 100000 ms answered at 125000 ms gives 25000 ≤ 30000, so the truce is kept;
        // answered at 131000 ms gives 31000, so it ends.
        Long lastHitByVictim = LAST_HIT.get(new Pair(victimNation, attackerNation));
        if (TruceAggressionPolicy.endsTruce(
                sieges.isNationSettlementProtected(attackerNation), attackerNation, victimNation,
                nations.isAllied(attackerNation, victimNation),
                lastHitByVictim == null ? 0L : lastHitByVictim,
                now)) {
            forfeit(server, attackerNation, victimNation, actor);
        }
        // Recorded even when the truce survives, so the victim's nation can later reply in
        // self-defence.
        record(attackerNation, victimNation);
    }

    private static void record(UUID attackerNation, UUID victimNation) {
        if (attackerNation == null || victimNation == null || attackerNation.equals(victimNation)) return;
        long now = System.currentTimeMillis();
        // Example: with 4096 pairs stored, entries older than 30 seconds are dropped; if all 4096
        // are still recent, the whole map is cleared, losing every self-defence window.
        if (LAST_HIT.size() >= MAX_PAIRS) {
            LAST_HIT.values().removeIf(at -> !TruceAggressionPolicy.defending(at, now));
            if (LAST_HIT.size() >= MAX_PAIRS) LAST_HIT.clear();
        }
        LAST_HIT.put(new Pair(attackerNation, victimNation), now);
    }

    /**
     * Every 600 ticks, ends the truce of any nation whose recovery protection has
     * been waived.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Runs only on ticks whose count is a multiple of 600.
        if (server.getTickCount() % 600 != 0) return;
        SiegeSavedData sieges = SiegeSavedData.get(server);
        NationRecoverySavedData recoveries = NationRecoverySavedData.get(server);
        // Recovery eligibility is judged by OpenTimeService time, not the wall clock used for hit
        // windows.
        long now = OpenTimeService.now(server);
        for (UUID nationId : sieges.nationsUnderTruce()) {
            boolean protectionWaived = recoveries.eligibleForNation(nationId, now)
                    .map(episode -> recoveries.protectionWaived(episode.id())).orElse(false);
            // waived() announces only when a truce was actually ended, so a nation already
            // processed is not announced again.
            if (protectionWaived) waived(server, nationId);
        }
    }

    private static void forfeit(MinecraftServer server, UUID attackerNation, UUID victimNation, ServerPlayer actor) {
        // The boolean result is ignored here, so the announcement goes out even if no truce was
        // ended.
        SiegeSavedData.get(server).endNationSettlementTruce(attackerNation);
        waiveRecovery(server, attackerNation);
        NationSavedData nations = NationSavedData.get(server);
        // "?" stands in when a nation record is missing.
        String attacker = nations.nation(attackerNation).map(NationSavedData.Nation::name).orElse("?");
        String victim = nations.nation(victimNation).map(NationSavedData.Nation::name).orElse("?");
        server.getPlayerList().broadcastSystemMessage(MoveEarthMessage.warning(
                Component.translatable("message.moveearth_addtional.siege.truce_forfeited",
                        attacker, victim, actor == null ? "?" : actor.getGameProfile().getName())), false);
        Moveearth_addtional.LOGGER.info("Rebuilding truce of {} forfeited by attacking {}", attacker, victim);
    }

    /** Ends a nation's truce because its recovery protection was waived, and announces it. */
    public static void waived(MinecraftServer server, UUID nationId) {
        // Stops without a broadcast when endNationSettlementTruce reports false.
        if (!SiegeSavedData.get(server).endNationSettlementTruce(nationId)) return;
        String name = NationSavedData.get(server).nation(nationId)
                .map(NationSavedData.Nation::name).orElse("?");
        server.getPlayerList().broadcastSystemMessage(MoveEarthMessage.warning(
                Component.translatable("message.moveearth_addtional.siege.truce_waived", name)), false);
    }

    private static void waiveRecovery(MinecraftServer server, UUID nationId) {
        // Forfeiting the truce also waives the nation's current recovery protection.
        NationRecoverySavedData recoveries = NationRecoverySavedData.get(server);
        // Only an episode eligible at the current OpenTimeService time is waived; with none,
        // nothing changes.
        recoveries.eligibleForNation(nationId, OpenTimeService.now(server))
                .ifPresent(episode -> recoveries.waiveProtection(episode.id()));
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // LAST_HIT is static, so it is cleared here to keep hit times from carrying into a later
        // server run in the same process.
        LAST_HIT.clear();
    }
}
