/*
 * Decides whether a Sable body, together with every body connected to it, must be spared from
 * automatic removal. `inspect` walks the connected chain and collects the ids of live members. It
 * marks the whole chain protected if any member is an active raid body, is occupied, has no loaded
 * chunks or an unloaded chunk, or holds a live `VehicleCoreBlockEntity`. `worldPosition` gives a
 * player's world position even when they are inside a body.
 */
package com.daldanex.moveearth_addtional.compat.vehicle;

import com.daldanex.moveearth_addtional.block.entity.VehicleCoreBlockEntity;
import com.daldanex.moveearth_addtional.raid.RaidShipSweeper;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class SableBodyProtection {
    private SableBodyProtection() {}

    /**
     * One protection flag covers every id in the chain, so callers can cache the result for all
     * members at once.
     */
    public record Chain(Set<UUID> ids, boolean protectedBody) {}

    public static Chain inspect(ServerLevel level, ServerSubLevel root) {
        var container = SubLevelContainer.getContainer(level);
        // Without a container, nothing can be checked, so only the root is returned, and it is
        // protected.
        if (container == null) return new Chain(Set.of(root.getUniqueId()), true);
        Set<UUID> ids = new HashSet<>();
        boolean protect = false;
        for (var connected : SubLevelHelper.getConnectedChain(root)) {
            if (!(connected instanceof ServerSubLevel body) || body.isRemoved()) continue;
            ids.add(body.getUniqueId());
            // The flag only accumulates with OR; once any member sets it, the whole chain stays
            // protected.
            protect |= RaidShipSweeper.isActiveBody(container, body) || occupied(level, body);
            if (body.getPlot().getLoadedChunks().isEmpty()) {
                // Without loaded chunks the body's contents can't be checked, so it stays protected.
                protect = true;
            }
            for (var holder : body.getPlot().getLoadedChunks()) {
                var chunk = holder.getChunk();
                // A missing chunk means the body's contents are unknown, so the chain is
                // protected.
                if (chunk == null) {
                    protect = true;
                    continue;
                }
                for (var blockEntity : chunk.getBlockEntities().values()) {
                    if (blockEntity instanceof VehicleCoreBlockEntity && !blockEntity.isRemoved()) {
                        protect = true;
                    }
                }
            }
        }
        // If no live member was found, the root alone is reported as protected.
        if (ids.isEmpty()) {
            return new Chain(Set.of(root.getUniqueId()), true);
        }
        return new Chain(Set.copyOf(ids), protect);
    }

    /**
     * A body counts as occupied when a player is inside it or within 2 blocks of its bounding box
     * on every axis; with maxX = 10, a player at x = 11.5 counts.
     */
    private static boolean occupied(ServerLevel level, ServerSubLevel body) {
        var bounds = body.boundingBox();
        for (ServerPlayer player : level.players()) {
            var containing = Sable.HELPER.getContaining(player);
            // Compares by identity with the body being inspected.
            if (containing == body) return true;
            var point = worldPosition(player);
            if (point.x >= bounds.minX() - 2.0 && point.x <= bounds.maxX() + 2.0
                    && point.y >= bounds.minY() - 2.0 && point.y <= bounds.maxY() + 2.0
                    && point.z >= bounds.minZ() - 2.0 && point.z <= bounds.maxZ() + 2.0) return true;
        }
        return false;
    }

    /**
     * Players inside a body have positions in that body's coordinates, so the body's pose maps
     * them into world space.
     */
    public static Vec3 worldPosition(ServerPlayer player) {
        var containing = Sable.HELPER.getContaining(player);
        return containing == null ? player.position()
                : containing.logicalPose().transformPosition(player.position());
    }
}
