// Stand-in for Minecraft's net.minecraft.world.level.block.EntityBlock: a block that places a block
// entity, and may tick it. (The block entity type argument of getTicker is left out here.)
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);

    default BlockEntityTicker<? extends BlockEntity> getTicker(Level level, BlockState state) {
        return null;
    }
}
