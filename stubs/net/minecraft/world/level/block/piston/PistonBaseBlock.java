// Stand-in for Minecraft's net.minecraft.world.level.block.piston.PistonBaseBlock: a piston. A signal
// queues its move as a block event; the move, offered to the mods first (PistonEvent.Pre), pushes the
// block in front one block on, when there is room.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.PistonEvent;

public class PistonBaseBlock extends Block {
    public PistonBaseBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP)
                .setValue(BlockStateProperties.EXTENDED, false));
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos) {
        if (level.hasNeighborSignal(pos) != state.getValue(BlockStateProperties.EXTENDED) && level instanceof ServerLevel server) {
            server.blockEvent(pos, this, level.hasNeighborSignal(pos) ? 0 : 1, state.getValue(BlockStateProperties.FACING).ordinal());
        }
    }

    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int type, int param) {
        Direction facing = state.getValue(BlockStateProperties.FACING);
        if (!level.isClientSide() && NeoForge.EVENT_BUS.post(new PistonEvent.Pre(level, pos, facing)).isCanceled()) return false;
        // Pushing moves at most the one block in front, and only into air, while retracting only
        // clears EXTENDED; a Minecraft piston pushes a line of up to twelve blocks and a sticky
        // one pulls a block back.
        if (type == 0) {
            BlockPos front = pos.relative(facing);
            BlockState pushed = level.getBlockState(front);
            if (!pushed.isAir()) {
                if (!level.getBlockState(front.relative(facing)).isAir()) return false;
                level.setBlock(front, Blocks.AIR.defaultBlockState(), 3);
                level.setBlock(front.relative(facing), pushed, 3);
            }
        }
        level.setBlock(pos, state.setValue(BlockStateProperties.EXTENDED, type == 0), 3);
        return true;
    }
}
