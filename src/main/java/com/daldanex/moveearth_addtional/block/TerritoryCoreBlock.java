/*
 * A plain block whose only job is to create a TerritoryCoreBlockEntity at its position. It adds no
 * ticker, use handling or placement rule, so its entity's ids are set from elsewhere through bind.
 */
package com.daldanex.moveearth_addtional.block;

import com.daldanex.moveearth_addtional.block.entity.TerritoryCoreBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** 国の核（首都・前哨基地）。核を建てる仕組みはこのコードに無く、ワールドに置かれたものを使う。 */
public class TerritoryCoreBlock extends Block implements EntityBlock {
    public TerritoryCoreBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TerritoryCoreBlockEntity(pos, state);
    }
}
