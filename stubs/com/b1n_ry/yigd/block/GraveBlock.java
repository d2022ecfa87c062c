// Stand-in for YIGD's grave block. Using it claims the grave (YigdEvents.GraveClaimEvent decides):
// a claim that is allowed hands the grave's items to the player and removes the grave.
package com.b1n_ry.yigd.block;

import com.b1n_ry.yigd.block.entity.GraveBlockEntity;
import com.b1n_ry.yigd.events.YigdEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;

public class GraveBlock extends Block implements EntityBlock {
    public GraveBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GraveBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(player instanceof ServerPlayer serverPlayer) || !(level.getBlockEntity(pos) instanceof GraveBlockEntity grave)
                || grave.getComponent() == null) return InteractionResult.PASS;
        YigdEvents.GraveClaimEvent claim = NeoForge.EVENT_BUS.post(
                new YigdEvents.GraveClaimEvent(serverPlayer, (ServerLevel) level, pos, grave.getComponent()));
        if (!claim.canClaim()) return InteractionResult.FAIL;
        // Items come back through Inventory.add into any free slot, while YIGD itself puts them
        // back in the slots they were in.
        grave.getComponent().getItems().forEach(stack -> player.getInventory().add(stack));
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        return InteractionResult.SUCCESS;
    }
}
