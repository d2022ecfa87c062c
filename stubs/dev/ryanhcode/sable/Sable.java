// Stand-in for Sable's dev.ryanhcode.sable.Sable: the physics engine's entry point. Sable keeps the
// blocks of its physics bodies in a grid of plots within the level; this stand-in holds no bodies, so
// no chunk is part of a plot.
package dev.ryanhcode.sable;

import net.minecraft.world.level.Level;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {
    }

    public static final class Helper {
        public boolean isInPlotGrid(Level level, int chunkX, int chunkZ) {
            return false;
        }
    }
}
