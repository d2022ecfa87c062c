/*
 * Measures how many wall layers surround each capital core and reacts when that count drops.
 * Closure results queue a layer search for a capital in an insertion-ordered map keyed by core id.
 * Each server tick advances only the oldest search by a fixed cell budget. When a search finishes,
 * the count goes into saved data, and the nation is warned if the wall got thinner during a siege.
 * On login, the stored count is used to warn managers, or a recheck is scheduled when no count
 * exists yet.
 */
package com.daldanex.moveearth_addtional.s2.territory;

import com.daldanex.moveearth_addtional.config.S2TerritoryConfig;
import com.daldanex.moveearth_addtional.s2.S2Permission;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.s2.siege.SiegeSavedData;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "moveearth_addtional")
public final class CapitalWallService {
	/**
	 * Budget passed to the head session's advance call, so only one search makes progress per
	 * tick.
	 */
	private static final int CELLS_PER_TICK = 8192;
	static final int VERTICAL_RANGE = 48;
	/**
	 * Queued searches by core id. Insertion order decides which one tick advances, and putting an
	 * existing id again replaces its session without moving it in the queue.
	 */
	private static final Map<UUID, Pending> PENDING = new LinkedHashMap<>();

	private CapitalWallService() {
	}

	/**
	 * Drops both the queued search and the stored wall, so a core whose capital role changes
	 * starts with no wall data.
	 */
	static void capitalRoleChanged(MinecraftServer server, UUID coreId) {
		PENDING.remove(coreId);
		CapitalWallSavedData.get(server).remove(coreId);
	}

	static void onClosureResult(ServerLevel level, TerritorySavedData.CoreRecord core, TerritoryClosureScanner.Result result) {
		if (core.type() != TerritorySavedData.CoreType.CAPITAL) return;
		if (result.status() == TerritoryClosureScanner.Status.SEALED) {
			// A new seal replaces any unfinished search for this core.
			PENDING.put(core.id(), new Pending(core.dimension(), core.pos(), TerritoryClosureService.beginWallLayers(
				level, core.pos(), horizontalRange(core.radius()), VERTICAL_RANGE,
				S2TerritoryConfig.capitalWallLayerTarget()
			)));
		} else if (result.status() == TerritoryClosureScanner.Status.OPEN) {
			// An open territory is stored as no wall at all: 0 layers, not a lower bound, no weak
			// points. Both the breach warning and the login warning skip 0 layers, so an open
			// capital triggers neither.
			PENDING.remove(core.id());
			CapitalWallSavedData.get(level.getServer()).put(
				core.id(), new CapitalWallSavedData.Wall(0, false, List.of(), System.currentTimeMillis())
			);
		}
	}

	static void tick(MinecraftServer server) {
		var iterator = PENDING.entrySet().iterator();
		if (!iterator.hasNext()) return;
		var entry = iterator.next();
		TerritoryWallLayerSearch.Result result = entry.getValue().session().advance(CELLS_PER_TICK);
		// A null result means the search is unfinished, so the entry stays at the head and resumes
		// next tick.
		if (result == null) return;
		iterator.remove();
		// Any other finished status drops the search without touching the stored wall.
		if (result.status() != TerritoryWallLayerSearch.Status.COUNTED) return;
		TerritorySavedData.CoreRecord core = TerritorySavedData.get(server).core(entry.getValue().dimension(), entry.getValue().pos())
			.orElse(null);
		// The core may have been removed or replaced by another core at the same position while
		// the search ran. In that case the result is discarded.
		if (core == null || !core.id().equals(entry.getKey())) return;
		var weak = result.weakPoints().stream().map(pos -> new BlockPos(pos.x(), pos.y(), pos.z())).toList();
		var wall = new CapitalWallSavedData.Wall(result.layers(), result.atLeast(), weak, System.currentTimeMillis());
		var previous = CapitalWallSavedData.get(server).put(core.id(), wall);
		int target = S2TerritoryConfig.capitalWallLayerTarget();
		// Thinner means the new count is exact and either the old one was only a lower bound or is
		// now higher. For example, 3 layers then 2 is thinner, while 3 then 4 is not.
		boolean thinner = previous.isPresent()
			&& !wall.atLeast()
			&& (previous.get().atLeast() || wall.layers() < previous.get().layers());
		var sieges = SiegeSavedData.get(server);
		// Warns every online nation member, not only managers, and only while a nation or rolling
		// siege targets this core.
		if (thinner
			&& wall.layers() > 0
			&& wall.below(target)
			&& (sieges.hasNationSiegeOn(core.id()) || sieges.hasRollingSiege(core.id()))) {
			warnNation(server, core, wall, "message.moveearth_addtional.capital_wall.breached", false);
		}
	}

	/**
	 * Reaches one chunk past the territory radius, capped by config and floored at 32 blocks.
	 * Radius 2 gives 48, so a configured range of 40 yields 40. Radius 0 gives 16, which the floor
	 * lifts to 32. A negative radius counts as 0.
	 */
	static int horizontalRange(int territoryRadiusChunks) {
		int toTerritoryEdge = (Math.max(0, territoryRadiusChunks) + 1) * 16;
		return Math.max(32, Math.min(S2TerritoryConfig.capitalWallSearchRange(), toTerritoryEdge));
	}

	public static Optional<TerritorySavedData.CoreRecord> capital(MinecraftServer server, UUID nationId) {
		return TerritorySavedData.get(server).cores().stream()
			.filter(core -> core.nationId().equals(nationId) && core.type() == TerritorySavedData.CoreType.CAPITAL)
			.findFirst();
	}

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		var nations = NationSavedData.get(player.server);
		UUID nationId = nations.nationIdFor(player.getUUID()).orElse(null);
		if (nationId == null) return;
		TerritorySavedData.CoreRecord capital = capital(player.server, nationId).orElse(null);
		// Capitals still being configured get no check or warning.
		if (capital == null || capital.state() == TerritorySavedData.CoreState.CONFIGURING) return;
		CapitalWallSavedData.Wall wall = CapitalWallSavedData.get(player.server).get(capital.id()).orElse(null);
		// With no stored count yet, a closure recheck is scheduled instead of warning.
		if (wall == null) {
			TerritoryClosureRecheckManager.scheduleCheck(player.server, capital);
			return;
		}
		// Only members with MANAGE_REINFORCEMENT are told, and a wall with 0 layers stays silent.
		if (wall.below(S2TerritoryConfig.capitalWallLayerTarget())
			&& wall.layers() != 0
			&& nations.can(player.getUUID(), S2Permission.MANAGE_REINFORCEMENT)) {
			player.sendSystemMessage(MoveEarthMessage.warning(message(
				"message.moveearth_addtional.capital_wall.thin", wall
			)));
		}
	}

	static void clear() {
		PENDING.clear();
	}

	private static void warnNation(MinecraftServer server, TerritorySavedData.CoreRecord core,
		CapitalWallSavedData.Wall wall, String key, boolean managersOnly) {
		var nations = NationSavedData.get(server);
		var body = message(key, wall);
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			// Skips players with no nation or a different nation.
			if (nations.nationIdFor(player.getUUID()).filter(core.nationId()::equals).isEmpty()) continue;
			if (managersOnly && !nations.can(player.getUUID(), S2Permission.MANAGE_REINFORCEMENT)) continue;
			player.sendSystemMessage(MoveEarthMessage.warning(body));
		}
	}

	/**
	 * Arguments are layers, configured target, and a sub-message with the first weak point's
	 * coordinates, or an empty component when there are none.
	 */
	private static Component message(String key, CapitalWallSavedData.Wall wall) {
		var weak = wall.weakPoints().isEmpty()
			? Component.empty()
			: Component.translatable(
				"message.moveearth_addtional.capital_wall.weak_point",
				wall.weakPoints().getFirst().getX(),
				wall.weakPoints().getFirst().getY(),
				wall.weakPoints().getFirst().getZ()
			);
		return Component.translatable(
			key, wall.layers(), S2TerritoryConfig.capitalWallLayerTarget(), weak
		);
	}

	private record Pending(ResourceLocation dimension, BlockPos pos,
		TerritoryWallLayerSearch.Session session) {
	}
}
