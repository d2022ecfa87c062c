/*
 * Builds the closure checks for one core: scan sizes the box from the core's recorded radius and
 * runs the scanner at once, while beginWallLayers hands out a wall-layer Session that the caller
 * then advances over later ticks.
 */
package com.daldanex.moveearth_addtional.s2.territory;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** 核の周りの箱は CapitalWallService が決める: 領土の端まで（32ブロック以上）、上下48ブロック。 */
public final class TerritoryClosureService {
    private TerritoryClosureService() {
    }

    /** Scans at once; a position with no core gets the smallest box. */
    public static TerritoryClosureScanner.Result scan(ServerLevel level, BlockPos pos) {
        // The lookup needs an exact match of dimension and block position; any other position
        // falls to radius 0.
        int radius = TerritorySavedData.get(level.getServer()).core(level.dimension().location(), pos)
                .map(TerritorySavedData.CoreRecord::radius).orElse(0);
        return TerritoryClosureScanner.scan(level, pos, CapitalWallService.horizontalRange(radius), CapitalWallService.VERTICAL_RANGE);
    }

    public static TerritoryWallLayerSearch.Session beginWallLayers(ServerLevel level, BlockPos pos, int horizontal,
            int vertical, int target) {
        return new TerritoryWallLayerSearch.Session(level, pos, horizontal, vertical, target);
    }
}
