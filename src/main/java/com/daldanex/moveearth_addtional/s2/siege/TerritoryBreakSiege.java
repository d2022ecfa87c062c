/*
 * Turns a player's block break inside another nation's territory into a recorded siege attack, or
 * cancels it. Breaks already handled as reinforced-block breaks are marked in a set keyed by
 * dimension and packed position. That set is emptied after every server tick, so a mark skips only
 * breaks in the same tick. The break handler first drops canceled events, non-server worlds,
 * creative, spectator or non-real players, reinforced blocks, blocks the policy does not count,
 * unclaimed positions and the player's own or allied nations. It then applies the settlement
 * truce, the player's own recovery protection and the siege rules, in that order, before recording
 * the attack.
 */
package com.daldanex.moveearth_addtional.s2.siege;

import com.daldanex.moveearth_addtional.s2.combat.RealPlayers;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.s2.recovery.NationRecoverySavedData;
import com.daldanex.moveearth_addtional.s2.reinforcement.ReinforcementSavedData;
import com.daldanex.moveearth_addtional.s2.territory.TerritoryClosureRecheckManager;
import com.daldanex.moveearth_addtional.s2.territory.TerritorySavedData;
import com.daldanex.moveearth_addtional.s2.time.OpenTimeService;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "moveearth_addtional")
public final class TerritoryBreakSiege {
    /**
     * Marks live for one tick only, because onServerTick clears the whole set after each tick.
     */
    private static final Set<Handled> REINFORCED_BREAKS = new HashSet<>();

    /**
     * The position is stored as BlockPos.asLong, so two marks for the same block in the same
     * dimension are equal.
     */
    private record Handled(ResourceLocation dimension, long pos) {}

    private TerritoryBreakSiege() {}

    public static void reinforcedBreak(ServerLevel level, BlockPos pos) {
        REINFORCED_BREAKS.add(new Handled(level.dimension().location(), pos.asLong()));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        REINFORCED_BREAKS.clear();
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // A break already canceled by an earlier handler is neither recorded nor messaged.
        if (event.isCanceled()) return;
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getPlayer() instanceof ServerPlayer actor)) return;
        if (actor.isCreative() || actor.isSpectator() || RealPlayers.real(actor) == null) return;
        BlockPos pos = event.getPos();
        if (REINFORCED_BREAKS.contains(new Handled(
                level.dimension().location(), pos.asLong()))) return;

        // A block with a reinforcement record stops here with no siege action, even if it was not
        // marked this tick.
        if (ReinforcementSavedData.get(level).get(pos).isPresent()) {
            return;
        }

        BlockState state = event.getState();
        if (!TerritoryBreakPolicy.counts(
                state.getDestroySpeed(level, pos), state.canBeReplaced())) return;
        TerritorySavedData.CoreRecord target =
                TerritorySavedData.get(level.getServer())
                        .controllingCore(level.getServer(), level.dimension().location(), pos)
                        .orElse(null);
        if (target == null) return;
        NationSavedData nations = NationSavedData.get(level.getServer());
        UUID playerNation = nations.nationIdFor(actor.getUUID()).orElse(null);
        // A player without a nation skips the own and allied checks and the recovery check below.
        if (playerNation != null) {
            if (playerNation.equals(target.nationId())) return;
            if (nations.isAllied(playerNation, target.nationId())) return;
        }
        // The truce cancels the break before any attack is recorded.
        if (OfflineDefenseService.settlementProtected(level, pos)) {
            event.setCanceled(true);
            actor.displayClientMessage(Component.translatable(
                    "message.moveearth_addtional.siege.settlement_truce"), true);
            return;
        }
        // A nation whose own recovery protection is in force cannot break blocks in enemy
        // territory.
        if (playerNation != null && underOwnRecoveryProtection(level, playerNation)) {
            event.setCanceled(true);
            actor.displayClientMessage(Component.translatable(
                    "message.moveearth_addtional.siege.break_recovery_protected"), true);
            return;
        }
        Component rejected = SiegeService.breakBlockReason(actor, level, pos);
        if (rejected != null) {
            event.setCanceled(true);
            actor.displayClientMessage(rejected, true);
            return;
        }
        // The wall recheck and the truce hit happen only when the attempt belongs to a siege.
        SiegeSavedData.AttemptResult result = SiegeService.recordAttack(actor, level, pos, false);
        if (result.siege() != null) {
            // A siege's break may thin the core's wall, so the wall is counted again.
            TerritoryClosureRecheckManager.scheduleCheck(level.getServer(), target);
            // It is an attack abroad too: like a hit, it ends the breaker's nation's settlement truce.
            TruceAggressionService.hit(level.getServer(), actor, playerNation, target.nationId());
        }
        // A closed start window cancels the break with no message. Other statuses not handled here
        // let the break go through.
        if (result.status() == SiegeSavedData.AttemptStatus.START_WINDOW_CLOSED) event.setCanceled(true);
        if (result.status() == SiegeSavedData.AttemptStatus.RECOVERY_PROTECTED) {
            event.setCanceled(true);
            actor.displayClientMessage(Component.translatable(
                    "message.moveearth_addtional.siege.break_recovery_protected"), true);
        }
    }

    /**
     * True when the nation has a recovery episode eligible at the current open time and its
     * protection has not been waived.
     */
    private static boolean underOwnRecoveryProtection(ServerLevel level, UUID nationId) {
        NationRecoverySavedData recoveries = NationRecoverySavedData.get(level.getServer());
        return recoveries.eligibleForNation(nationId, OpenTimeService.now(level.getServer()))
                .filter(episode -> !recoveries.protectionWaived(episode.id()))
                .isPresent();
    }
}
