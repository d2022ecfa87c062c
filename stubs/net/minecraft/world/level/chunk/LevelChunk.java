// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk, as far as its ticking wrapper
// of block entities goes: the level ticks each placed ticking block entity through one of these.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;

public class LevelChunk {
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
