/*
 * Lets a hot-air burner feed a balloon that sits higher up across an open gap. sealedAbove climbs
 * from the burner one block at a time and returns the first balloon graph that builds from a
 * scanned cell. It gives up at the first airtight block or at the ceiling. feeds asks whether an
 * existing graph lies straight above the burner with no airtight block in between. The config
 * switch turns off both gap checks, except a graph that already contains the burner still counts.
 */
package com.daldanex.moveearth_addtional.compat.aeronautics;

import com.daldanex.moveearth_addtional.config.AeronauticsSwivelConfig;

import dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.graph.BalloonBuilder;
import dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.graph.BalloonLayerGraph;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class BalloonHoles {
    /**
     * Blocks in this aeronautics tag stop both upward scans.
     */
    private static final TagKey<Block> AIRTIGHT = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("aeronautics", "airtight"));

    private BalloonHoles() {}

    @Nullable
    public static BalloonLayerGraph sealedAbove(Level level, BlockPos burner, int ceilingY) {
        if (!AeronauticsSwivelConfig.balloonHolesEnabled()) return null;
        BlockPos.MutableBlockPos cursor = burner.mutable();
        // The cursor moves before each test, so the burner's own cell is skipped and ceilingY
        // itself is included: burner y=60, ceiling 63 tests 61, 62, 63.
        while (cursor.getY() < ceilingY) {
            cursor.move(0, 1, 0);
            if (airtight(level.getBlockState(cursor))) return null;
            // An immutable copy is passed because the cursor keeps moving after this call.
            BalloonLayerGraph sealed = BalloonBuilder.buildBalloon(level, cursor.immutable(), null);
            if (sealed != null) return sealed;
        }
        return null;
    }

    public static boolean feeds(Level level, BalloonLayerGraph graph, BlockPos burner) {
        if (graph.hasBlockAt(burner)) return true;
        if (!AeronauticsSwivelConfig.balloonHolesEnabled()) return false;
        BlockPos.MutableBlockPos cursor = burner.mutable();
        // The scan stops at the graph's top; reaching a graph cell before any airtight block means
        // the burner feeds it.
        while (cursor.getY() < graph.getMaxY()) {
            cursor.move(0, 1, 0);
            if (graph.hasBlockAt(cursor)) return true;
            if (airtight(level.getBlockState(cursor))) return false;
        }
        return false;
    }

    private static boolean airtight(BlockState state) {
        return !state.isAir() && state.is(AIRTIGHT);
    }
}
