// Stand-in for Minecraft's net.minecraft.world.level.block.DispenserBlock: a signal's rising edge
// schedules it; the scheduled tick dispenses one item of its first stack, as an item entity in front.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class DispenserBlock extends Block implements EntityBlock {
    public DispenserBlock(Properties properties) {
        super(properties);
        // Faces up by default, where Minecraft's dispenser faces north.
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP)
                .setValue(BlockStateProperties.TRIGGERED, false));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DispenserBlockEntity(pos, state);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos) {
        // Minecraft's dispenser also counts a signal at the block above it; this stub checks only
        // its own position.
        boolean signal = level.hasNeighborSignal(pos);
        if (signal && !state.getValue(BlockStateProperties.TRIGGERED) && level instanceof ServerLevel server) server.scheduleTick(pos, this, 4);
        if (signal != state.getValue(BlockStateProperties.TRIGGERED)) level.setBlock(pos, state.setValue(BlockStateProperties.TRIGGERED, signal), 4);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos) {
        dispenseFrom(level, state, pos);
    }

    protected void dispenseFrom(ServerLevel level, BlockState state, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof DispenserBlockEntity dispenser)) return;
        // Takes the first slot that holds items, where Minecraft's dispenser picks one at random;
        // it always drops the item, where Minecraft uses the item's own dispense behaviour.
        for (int slot = 0; slot < dispenser.getContainerSize(); slot++) {
            ItemStack stack = dispenser.getItem(slot);
            if (stack.isEmpty()) continue;
            ItemStack one = stack.copy();
            one.setCount(1);
            stack.shrink(1);
            BlockPos front = pos.relative(state.getValue(BlockStateProperties.FACING));
            level.addFreshEntity(new ItemEntity(level, front.getX() + 0.5, front.getY() + 0.5, front.getZ() + 0.5, one));
            return;
        }
    }
}
