/*
 * A plain block that only creates a VehicleCoreBlockEntity where it stands. It has no ticker, use
 * handling or placement rule of its own, so its entity is filled in by bind from a vehicle record.
 */
package com.daldanex.moveearth_addtional.block;

import com.daldanex.moveearth_addtional.block.entity.VehicleCoreBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** 車両のコアブロック。車両を作る仕組みはこのコードに無く、ワールドに置かれたものを使う。 */
public class VehicleCoreBlock extends Block implements EntityBlock {
    public VehicleCoreBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VehicleCoreBlockEntity(pos, state);
    }
}
