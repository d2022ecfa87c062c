/*
 * Decides whether a core is sealed by reusing the wall layer search. scan builds a session around
 * the core with the given horizontal and vertical extents and advances it in one call. An OPEN
 * status maps to OPEN, and every other status maps to SEALED.
 */
package com.daldanex.moveearth_addtional.s2.territory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** 核が閉じているか: 固いブロックを一つも通らずに箱の側面か天井へ抜けられれば開いている。 */
public final class TerritoryClosureScanner {
    private TerritoryClosureScanner() {
    }

    public enum Status {SEALED, OPEN}

    public record Result(Status status) {
        public boolean sealed() {
            return status == Status.SEALED;
        }
    }

    /** A wall search that stops at the first layer: reaching it at all means no open way out. */
    static Result scan(Level level, BlockPos core, int horizontal, int vertical) {
        // The trailing 1 is the one-layer cap.
        TerritoryWallLayerSearch.Result walls = new TerritoryWallLayerSearch.Session(level, core, horizontal, vertical, 1)
                .advance(Integer.MAX_VALUE);
        return new Result(walls.status() == TerritoryWallLayerSearch.Status.OPEN ? Status.OPEN : Status.SEALED);
    }
}
