// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: a 16 x 16 column of a level, as
// far as its block entities and surface heights go; and its ticking wrapper of block entities, through
// which the level ticks each placed ticking block entity.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    private final Level level;
    private final int chunkX;
    private final int chunkZ;
    private final Map<BlockPos, BlockEntity> blockEntities;

    public LevelChunk(Level level, int chunkX, int chunkZ, Map<BlockPos, BlockEntity> blockEntities) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.blockEntities = blockEntities;
    }

    /** The height just above the column's highest block (the world's floor for an empty column). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = Level.MAX_BUILD_HEIGHT - 1; y >= Level.MIN_BUILD_HEIGHT; y--) {
            // x and z are added to the chunk's origin, so they must be local, 0 to 15; Minecraft
            // masks them with & 15.
            if (!level.getBlockState(new BlockPos(chunkX * 16 + x, y, chunkZ * 16 + z)).isAir()) return y + 1;
        }
        return Level.MIN_BUILD_HEIGHT;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public static class BoundTickingBlockEntity<T extends BlockEntity> {
        private final T blockEntity;
        private final BlockEntityTicker<T> ticker;

        public BoundTickingBlockEntity(T blockEntity, BlockEntityTicker<T> ticker) {
            this.blockEntity = blockEntity;
            this.ticker = ticker;
        }

        public void tick() {
            if (!blockEntity.isRemoved()) {
                ticker.tick(blockEntity.getLevel(), blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
            }
        }

        public boolean isRemoved() {
            return blockEntity.isRemoved();
        }
    }
}
