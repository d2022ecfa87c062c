package com.daldanex.moveearth_addtional.mixin.aeronautics;

import com.daldanex.moveearth_addtional.compat.aeronautics.BalloonHoles;
import com.daldanex.moveearth_addtional.config.AeronauticsSwivelConfig;

import dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.graph.BalloonBuilder;
import dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.graph.BalloonLayerGraph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Queues airtight-block removals as holes and settles them on the next tick. */
@Pseudo
@Mixin(targets = "dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.Balloon",
        remap = false)
public abstract class BalloonHoleMixin {

    @Shadow @Final protected Level level;
    @Shadow protected BalloonLayerGraph graph;
    @Shadow protected BlockPos controllerPos;
    @Shadow protected int capacity;
    @Shadow private boolean assembling;

    @Shadow protected abstract void rebuildBalloonFromController();
    @Shadow public abstract boolean shouldSpawnGust(BlockPos pos);
    @Shadow public abstract void spawnGust(Level level, BlockPos pumpPos, Direction dir);
    @Shadow private Iterable<Direction> findGustDirections(BlockPos pumpPos) {
        throw new AssertionError();
    }

    /** This tick's holes, filled where removals are reported, settled in tick. */
    @Unique
    private final List<BlockPos> moveearth$holes = new ArrayList<>();

    @Inject(method = "onAirtightBlockRemoved", at = @At("HEAD"), cancellable = true)
    private void moveearth$queueHole(BlockPos pos, CallbackInfo callback) {
        // While assembling, or with holes disabled, the upstream removal handling runs unchanged.
        if (assembling || !AeronauticsSwivelConfig.balloonHolesEnabled()) return;
        // At most 16 holes are queued per tick; further removals that tick are not queued but are
        // still cancelled below.
        if (moveearth$holes.size() < 16) {
            // Stored immutable so a reused mutable position cannot change the queued entry later.
            moveearth$holes.add(pos.immutable());
        }
        // The upstream handling is replaced by the deferred settling in tick.
        callback.cancel();
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void moveearth$settleHoles(CallbackInfo callback) {
        // While assembling, queued holes wait until a later tick.
        if (moveearth$holes.isEmpty() || assembling) return;
        // Copying then clearing means removals reported during settling queue for the next tick
        // instead of this loop.
        List<BlockPos> holes = List.copyOf(moveearth$holes);
        moveearth$holes.clear();

        // Gust directions are gathered before the rebuild changes the hull.
        Map<BlockPos, Iterable<Direction>> gusts = new LinkedHashMap<>();
        // Only holes that pass shouldSpawnGust get gust directions.
        for (BlockPos hole : holes) {
            if (shouldSpawnGust(hole)) gusts.put(hole, findGustDirections(hole));
        }

        // Gusts are only spawned if the rebuild kept the graph or lost capacity.
        BalloonLayerGraph before = graph;
        int capacityBefore = capacity;
        rebuildBalloonFromController();
        // With a new graph, capacity 100 falling to 80 still spawns gusts; 100 staying at 100
        // spawns none.
        if (graph != before && capacity >= capacityBefore) return;
        gusts.forEach((hole, dirs) -> {
            // Each gust starts at the block next to the hole in its direction.
            for (Direction dir : dirs) spawnGust(level, hole.relative(dir), dir);
        });
    }

    // When the full build fails, fall back to the sealed part above the start,
    // bounded by the previous graph's top.
    @Redirect(method = "rebuildBalloonFromController",
            at = @At(value = "INVOKE",
                    target = "Ldev/eriksonn/aeronautics/content/blocks/hot_air/balloon/"
                            + "graph/BalloonBuilder;buildBalloon(Lnet/minecraft/world/level/"
                            + "Level;Lnet/minecraft/core/BlockPos;Ldev/eriksonn/aeronautics/"
                            + "content/blocks/hot_air/balloon/graph/BalloonLayerGraph;"
                            + ")Ldev/eriksonn/aeronautics/content/blocks/hot_air/balloon/"
                            + "graph/BalloonLayerGraph;"))
    private BalloonLayerGraph moveearth$buildAboveHole(Level level, BlockPos start,
            BalloonLayerGraph mainGraph) {
        // The unmodified build is tried first and kept whenever it succeeds.
        BalloonLayerGraph whole = BalloonBuilder.buildBalloon(level, start, mainGraph);
        // graph is the balloon's field, the graph from before the rebuild, not the mainGraph
        // argument. With no previous graph, a failed build stays null.
        if (whole == null && graph != null) {
            return BalloonHoles.sealedAbove(level, start, graph.getMaxY());
        }
        return whole;
    }

    // Whether a burner feeds a graph is decided by BalloonHoles.feeds instead
    // of plain block membership.
    @Redirect(method = "splitHeaters",
            at = @At(value = "INVOKE",
                    target = "Ldev/eriksonn/aeronautics/content/blocks/hot_air/balloon/"
                            + "graph/BalloonLayerGraph;hasBlockAt(Lnet/minecraft/core/"
                            + "BlockPos;)Z"))
    private boolean moveearth$burnerStillFeeds(BalloonLayerGraph graph, BlockPos burner) {
        // The graph parameter here is the one splitHeaters is testing, not the balloon's own
        // field.
        return BalloonHoles.feeds(level, graph, burner);
    }
}
