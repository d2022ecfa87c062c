// Stand-in for Minecraft's net.minecraft.world.level.block.DoorBlock: a two-block-high door. A hand opens
// or closes both halves, unless the door's material needs redstone.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Nothing here reacts to redstone, so an iron door never opens in this stub, while Minecraft's
 * doors open on a signal.
 */
public class DoorBlock extends Block {
    private final BlockSetType type;

    public DoorBlock(BlockSetType type, Properties properties) {
        super(properties);
        this.type = type;
        registerDefaultState(defaultBlockState()
                .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER)
                .setValue(BlockStateProperties.OPEN, false));
    }

    public BlockSetType type() {
        return type;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Plays no sound and sends no game event, unlike Minecraft's door.
        if (!type.canOpenByHand()) return InteractionResult.PASS;
        boolean open = !state.getValue(BlockStateProperties.OPEN);
        BlockPos other = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, open), 10);
        if (level.getBlockState(other).is(this)) {
            level.setBlock(other, level.getBlockState(other).setValue(BlockStateProperties.OPEN, open), 10);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
