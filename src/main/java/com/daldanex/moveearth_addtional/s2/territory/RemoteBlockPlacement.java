/*
 * Decides whether a block placed at a distance, by a player shooter or by a machine launcher, must
 * be refused under bastion rules. Player placements are checked directly against bastion
 * restriction. Non-player placements first need an allowed action origin; the policy then compares
 * the launcher's nation with the nation controlling the target.
 */
package com.daldanex.moveearth_addtional.s2.territory;

import com.daldanex.moveearth_addtional.analytics.provenance.MutationRejectionAudit;
import com.daldanex.moveearth_addtional.compat.vehicle.SableVehicleTopology;
import com.daldanex.moveearth_addtional.s2.provenance.ActionContext;
import com.daldanex.moveearth_addtional.s2.provenance.ActionSource;
import com.daldanex.moveearth_addtional.s2.provenance.WorldMutationGuard;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public final class RemoteBlockPlacement {
	private RemoteBlockPlacement() {
	}

	/**
	 * Returns true to refuse. With a shooter, only bastion restriction decides, and tell controls
	 * whether the player receives a denial message.
	 */
	public static boolean refused(ServerLevel level, @Nullable ServerPlayer shooter,
		@Nullable BlockPos launcher, BlockPos pos, boolean tell) {
		if (shooter != null) {
			if (!BastionService.isRestricted(shooter, level, pos)) return false;
			if (tell) BastionService.deny(shooter, BastionService.Action.BLOCK_PLACE);
			return true;
		}
		// Non-player: ambient context, or the origin recorded for the launcher block.
		ActionSource origin = launcher == null
			? WorldMutationGuard.source(ActionContext.current())
			: WorldMutationGuard.fromBlock(level, launcher);
		// A disallowed origin is audited and refused before any territory lookup.
		if (!origin.allowed()) {
			MutationRejectionAudit.rejected("remote.place", level, pos);
			return true;
		}
		TerritorySavedData territories = TerritorySavedData.get(level.getServer());
		Optional<UUID> targetNation = territories.controllingNation(level.getServer(), level.dimension().location(), pos);
		// Once the origin has passed, a target controlled by no nation is allowed.
		if (targetNation.isEmpty()) return false;
		// The target nation's upkeep penalty supplies whether its bastion is currently enabled.
		return BastionPolicy.blocksMachineMovement(launcherNation(level, territories, launcher), targetNation,
			NationUpkeepService.penalty(level.getServer(), targetNation.get()).bastionEnabled());
	}

	/**
	 * A launcher on a vehicle takes the vehicle's nation before the nation controlling the land
	 * under it. With no launcher, the result is empty.
	 */
	private static Optional<UUID> launcherNation(ServerLevel level, TerritorySavedData territories,
		@Nullable BlockPos launcher) {
		if (launcher == null) return Optional.empty();
		Optional<UUID> vehicleNation = SableVehicleTopology.at(level, launcher)
			.map(context -> context.vehicle().nationId());
		if (vehicleNation.isPresent()) return vehicleNation;
		return territories.controllingNation(level.getServer(), level.dimension().location(), launcher);
	}
}
