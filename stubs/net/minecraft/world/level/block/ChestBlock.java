// Stand-in for Minecraft's net.minecraft.world.level.block.ChestBlock: a chest, whose block entity
// holds 27 slots; using it opens its menu.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ChestBlock extends Block implements EntityBlock {
    public ChestBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Always opens a three-row menu on this chest alone; Minecraft's chest also joins a
        // neighbouring chest into a double one.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            serverPlayer.openMenu(new ChestMenu(chest, 3));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
