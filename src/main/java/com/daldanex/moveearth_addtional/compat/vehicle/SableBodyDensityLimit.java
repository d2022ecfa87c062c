/*
 * Checks whether adding bodies at the given anchor blocks would push the horizontal crowding of
 * Sable bodies in a level above the configured maximum. Positions of live bodies and of the
 * anchors, mapped into world coordinates, go to `SableBodyDensityPolicy.projectedCount`. A null
 * result means the addition is allowed. Otherwise the method returns a refusal or deferral message
 * and warns the actor and players near the anchors, with `LAST_NOTICE` limiting how often each
 * player is warned.
 */
package com.daldanex.moveearth_addtional.compat.vehicle;

import com.daldanex.moveearth_addtional.config.AeronauticsSwivelConfig;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class SableBodyDensityLimit {
    /**
     * Keys are weak, so entries for player objects that are no longer referenced elsewhere can be
     * collected; values are the game time of the last warning.
     */
    private static final Map<ServerPlayer, Long> LAST_NOTICE = new WeakHashMap<>();

    private SableBodyDensityLimit() {}

    /**
     * A single anchor that is not a split reports `ASSEMBLY_REFUSED`.
     */
    public static Component review(ServerLevel level, BlockPos anchor, ServerPlayer actor) {
        return review(level, List.of(anchor), actor, false);
    }

    public static Component review(ServerLevel level, List<BlockPos> anchors,
                                   ServerPlayer actor, boolean split) {
        if (!AeronauticsSwivelConfig.bodyDensityEnabled() || anchors.isEmpty()) return null;
        var container = SubLevelContainer.getContainer(level);
        if (container == null) return null;

        List<SableBodyDensityPolicy.Point> existing = new ArrayList<>();
        for (var body : container.getAllSubLevels()) {
            if (body.isRemoved()) continue;
            Vector3d position = body.logicalPose().position();
            existing.add(new SableBodyDensityPolicy.Point(position.x(), position.z()));
        }

        List<SableBodyDensityPolicy.Point> proposed = new ArrayList<>();
        for (BlockPos anchor : anchors) {
            Vec3 point = Vec3.atCenterOf(anchor);
            var containing = Sable.HELPER.getContaining(level, anchor);
            // An anchor inside a body is in that body's own coordinates, so it is moved into world
            // space to be compared with body positions.
            if (containing != null) point = containing.logicalPose().transformPosition(point);
            proposed.add(new SableBodyDensityPolicy.Point(point.x, point.z));
        }
        int radius = AeronauticsSwivelConfig.bodyDensityRadius();
        int max = AeronauticsSwivelConfig.bodyDensityMax();
        // Passing `max` as the budget lets the count stop as soon as it exceeds the limit.
        int projected = SableBodyDensityPolicy.projectedCount(existing, proposed, radius, max);
        if (projected <= max) return null;

        SableSafetyMessageCatalog.Message message = split
                ? SableSafetyMessageCatalog.Message.SPLIT_DEFERRED
                : SableSafetyMessageCatalog.Message.ASSEMBLY_REFUSED;
        Component reason = SableSafetyMessages.component(message, actor, radius, projected, max);
        long now = level.getGameTime();
        for (ServerPlayer player : level.players()) {
            Vec3 worldPoint = SableBodyProtection.worldPosition(player);
            var playerPoint = new SableBodyDensityPolicy.Point(worldPoint.x, worldPoint.z);
            // The actor is always considered; any other player only if they stand within the
            // radius of some proposed point.
            if (player != actor && proposed.stream().noneMatch(point -> point.within(playerPoint, radius))) continue;
            Long last = LAST_NOTICE.get(player);
            // Skips players warned less than 100 ticks ago; with last = 1000, now = 1050 is
            // skipped and now = 1100 sends. If the clock went backwards (now < last), the warning
            // is sent.
            if (last != null && now >= last && now - last < 100L) continue;
            LAST_NOTICE.put(player, now);
            // The message is built again for each recipient rather than reusing `reason`, which
            // was built for the actor.
            player.sendSystemMessage(MoveEarthMessage.warning(
                    SableSafetyMessages.component(message, player,
                            radius, projected, max)));
        }
        return reason;
    }
}
