/*
 * Serves the capital relocation screen and carries out a swap of a nation's capital with another
 * of its cores. view builds a snapshot of the owner's cores, each with the reason a swap to it
 * would or would not succeed. relocate repeats these checks before acting: owner authority, the
 * saved-data candidate check, settlement protection, chunk loading and a fresh closure scan of
 * both cores. After a successful swap, both cores' block entities are rebound, capital walls are
 * notified, closure rechecks are scheduled and online members are told. The nation revision lets a
 * request from an outdated screen be rejected as STALE.
 */
package com.daldanex.moveearth_addtional.s2.territory;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.block.entity.TerritoryCoreBlockEntity;
import com.daldanex.moveearth_addtional.config.S2TerritoryConfig;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.s2.recovery.NationRecoverySavedData;
import com.daldanex.moveearth_addtional.s2.siege.SiegeSavedData;
import com.daldanex.moveearth_addtional.s2.time.OpenTimeService;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class CapitalRelocationService {
    private CapitalRelocationService() {}

    /**
     * A player with no nation is treated as OWNER_ONLY. The recovery lock is set by either
     * nation-level settlement protection or an active recovery episode.
     */
    private static CapitalRelocationPolicy.Result authority(ServerPlayer player, long expectedRevision) {
        NationSavedData nations = NationSavedData.get(player.server);
        NationSavedData.Nation nation = nations.nationFor(player.getUUID()).orElse(null);
        if (nation == null) return CapitalRelocationPolicy.Result.OWNER_ONLY;
        SiegeSavedData sieges = SiegeSavedData.get(player.server);
        return CapitalRelocationPolicy.authority(
                nation.ownerId().equals(player.getUUID()), expectedRevision == nations.revision(),
                sieges.isNationLocked(nation.id()),
                sieges.isNationSettlementProtected(nation.id()) || NationRecoverySavedData.get(player.server)
                        .activeForNation(nation.id()).isPresent(),
                TerritorySavedData.get(player.server).capitalRelocationRemaining(
                        nation.id(), OpenTimeService.now(player.server)));
    }

    /**
     * result is an earlier action's outcome to report; when it is null, the authority gate is
     * shown instead. Non-owners get an empty OWNER_ONLY view.
     */
    public static CapitalRelocationView view(ServerPlayer player, int requestId,
            CapitalRelocationPolicy.Result result) {
        NationSavedData nations = NationSavedData.get(player.server);
        NationSavedData.Nation nation = nations.nationFor(player.getUUID()).orElse(null);
        if (nation == null || !nation.ownerId().equals(player.getUUID())) {
            return new CapitalRelocationView(requestId, nations.revision(), CapitalRelocationView.NONE, 0, 0,
                    false, key(CapitalRelocationPolicy.Result.OWNER_ONLY), List.of());
        }
        TerritorySavedData territories = TerritorySavedData.get(player.server);
        TerritorySavedData.CoreRecord capital = CapitalWallService.capital(player.server, nation.id()).orElse(null);
        UUID capitalId = capital == null ? CapitalRelocationView.NONE : capital.id();
        // This is checked against the current revision, so the gate here is never STALE.
        CapitalRelocationPolicy.Result gate = authority(player, nations.revision());
        // The capital sorts first because false orders before true, then cores sort by dimension
        // name, X and Z. Only the first MAX_CORES are kept.
        List<CapitalRelocationView.Core> cores = territories.cores().stream()
                .filter(core -> core.nationId().equals(nation.id())).sorted(Comparator
                        .comparing((TerritorySavedData.CoreRecord core) ->
                                core.type() != TerritorySavedData.CoreType.CAPITAL)
                        .thenComparing(core -> core.dimension().toString())
                        .thenComparingInt(core -> core.pos().getX())
                        .thenComparingInt(core -> core.pos().getZ()))
                .limit(CapitalRelocationView.MAX_CORES).map(core -> {
                    CapitalRelocationPolicy.Result reason = territories.capitalSwapCandidate(
                            nation.id(), capitalId, core.id());
                    // "Not sealed" is the last check's result, so a core repaired since is checked again.
                    if (reason == CapitalRelocationPolicy.Result.NOT_SEALED) {
                        TerritoryClosureRecheckManager.scheduleCheck(player.server, core);
                        TerritoryClosureRecheckManager.scheduleCheck(player.server, capital);
                    }
                    // Settlement protection on either core turns READY into RECOVERY_LOCKED.
                    if (reason == CapitalRelocationPolicy.Result.READY
                            && (SiegeSavedData.get(player.server).isCoreSettlementProtected(core.id())
                            || SiegeSavedData.get(player.server).isCoreSettlementProtected(capitalId))) {
                        reason = CapitalRelocationPolicy.Result.RECOVERY_LOCKED;
                    }
                    // Only READY entries are load-checked, so earlier reasons are kept. A missing
                    // capital also yields NOT_LOADED.
                    if (reason == CapitalRelocationPolicy.Result.READY
                            && (!loaded(player, core) || capital == null || !loaded(player, capital))) {
                        reason = CapitalRelocationPolicy.Result.NOT_LOADED;
                    }
                    return new CapitalRelocationView.Core(core.id(), core.dimension().toString(),
                            core.pos().getX(), core.pos().getY(), core.pos().getZ(), core.radius(),
                            core.type() == TerritorySavedData.CoreType.CAPITAL, key(reason));
                }).toList();
        // allowed reflects only the authority gate, not any single core's reason.
        return new CapitalRelocationView(requestId, nations.revision(), capitalId,
                territories.capitalRelocationRemaining(nation.id(), OpenTimeService.now(player.server)),
                S2TerritoryConfig.capitalRelocationCooldownTicks(),
                gate == CapitalRelocationPolicy.Result.READY,
                key(result == null ? gate : result), cores);
    }

    public static CapitalRelocationPolicy.Result relocate(ServerPlayer player, long expectedRevision,
            UUID currentCapital, UUID replacement) {
        // The gate uses the revision the client sent, so a screen opened before a nation change
        // gets STALE.
        CapitalRelocationPolicy.Result gate = authority(player, expectedRevision);
        if (gate != CapitalRelocationPolicy.Result.READY) return gate;
        // authority returned READY, which needs a nation for the player, so this lookup is
        // present.
        NationSavedData.Nation nation = NationSavedData.get(player.server)
                .nationFor(player.getUUID()).orElseThrow();
        TerritorySavedData territories = TerritorySavedData.get(player.server);
        CapitalRelocationPolicy.Result authoritative = territories.capitalSwapCandidate(
                nation.id(), currentCapital, replacement);
        if (authoritative != CapitalRelocationPolicy.Result.READY) return authoritative;
        TerritorySavedData.CoreRecord oldCapital = territories.coreById(currentCapital).orElseThrow();
        TerritorySavedData.CoreRecord newCapital = territories.coreById(replacement).orElseThrow();
        SiegeSavedData sieges = SiegeSavedData.get(player.server);
        if (sieges.isCoreSettlementProtected(currentCapital) || sieges.isCoreSettlementProtected(replacement)) {
            return CapitalRelocationPolicy.Result.RECOVERY_LOCKED;
        }
        if (!loaded(player, oldCapital) || !loaded(player, newCapital)) {
            return CapitalRelocationPolicy.Result.NOT_LOADED;
        }
        // The live world is scanned rather than trusting saved sealed state. The first unsealed
        // core schedules a recheck and returns NOT_SEALED, so the second core is not scanned.
        for (TerritorySavedData.CoreRecord core : List.of(oldCapital, newCapital)) {
            if (!TerritoryClosureService.scan(level(player, core), core.pos()).sealed()) {
                TerritoryClosureRecheckManager.scheduleCheck(player.server, core);
                return CapitalRelocationPolicy.Result.NOT_SEALED;
            }
        }
        // The swap itself can still return a non-SUCCESS result, which is passed back unchanged.
        CapitalRelocationPolicy.Result result = territories.swapCapital(
                nation.id(), currentCapital, replacement, OpenTimeService.now(player.server));
        if (result != CapitalRelocationPolicy.Result.SUCCESS) return result;
        for (UUID changed : List.of(currentCapital, replacement)) {
            TerritorySavedData.CoreRecord core = territories.coreById(changed).orElseThrow();
            // The cast relies on loaded(), which confirmed a TerritoryCoreBlockEntity at both
            // positions earlier in this call.
            TerritoryCoreBlockEntity blockEntity = (TerritoryCoreBlockEntity)
                    level(player, core).getBlockEntity(core.pos());
            blockEntity.bind(core);
            CapitalWallService.capitalRoleChanged(player.server, changed);
            TerritoryClosureRecheckManager.scheduleCheck(player.server, core);
        }
        // The text is the dimension followed by coordinates, for example "minecraft:overworld 10,
        // 64, -5".
        String target = newCapital.dimension() + " " + newCapital.pos().getX() + ", "
                + newCapital.pos().getY() + ", " + newCapital.pos().getZ();
        for (UUID memberId : nation.members().keySet()) {
            ServerPlayer member = player.server.getPlayerList().getPlayer(memberId);
            // The Japanese fallback is used when the client language starts with "ja_", and
            // English otherwise. Only members who are online receive the message.
            if (member != null) member.sendSystemMessage(MoveEarthMessage.success(Component.translatableWithFallback(
                    "message.moveearth_addtional.capital_relocation.completed",
                    member.clientInformation().language().startsWith("ja_")
                            ? "首都を %s に移転しました。旧首都は前哨基地になりました。"
                            : "The capital moved to %s. The old capital is now an outpost.", target)));
        }
        Moveearth_addtional.LOGGER.info("Nation {} capital swapped from {} to {} by {}",
                nation.id(), currentCapital, replacement, player.getUUID());
        return result;
    }

    private static ServerLevel level(ServerPlayer player, TerritorySavedData.CoreRecord core) {
        // This returns null when the server has no level for the core's dimension. loaded()
        // accounts for that case.
        return player.server.getLevel(ResourceKey.create(Registries.DIMENSION, core.dimension()));
    }

    /**
     * A core counts as loaded only if its chunk is present and the block entity there is bound to
     * the same core id and nation.
     */
    private static boolean loaded(ServerPlayer player, TerritorySavedData.CoreRecord core) {
        ServerLevel level = level(player, core);
        return level != null && level.hasChunkAt(core.pos())
                && level.getBlockEntity(core.pos()) instanceof TerritoryCoreBlockEntity blockEntity
                && core.id().equals(blockEntity.coreId()) && core.nationId().equals(blockEntity.nationId());
    }

    /**
     * For example, NOT_LOADED becomes the key ending in "result.not_loaded".
     */
    public static String key(CapitalRelocationPolicy.Result result) {
        return "screen.moveearth_addtional.capital_relocation.result."
                + result.name().toLowerCase(Locale.ROOT);
    }
}
