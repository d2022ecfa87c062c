// Stand-in for NeoForge's BlockSnapshot: a block position of a level, as a placement found it.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Keeps only the level and position, while NeoForge's snapshot also records the block state so the
 * block can be restored.
 */
public class BlockSnapshot {
    private final Level level;
    private final BlockPos pos;

    public BlockSnapshot(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }
}
