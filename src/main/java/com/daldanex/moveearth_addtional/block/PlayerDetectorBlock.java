/*
 * Server-side behavior of the detector block. A placement is refused for players DetectorOwnership
 * does not allow. A placed block hands its placer to the block entity, and a right-click opens the
 * detector screen only for those allowed to view it. Ticking runs only on the server, through
 * PlayerDetectorBlockEntity.serverTick, where upkeep and intrusion checks happen.
 */
package com.daldanex.moveearth_addtional.block;

import com.daldanex.moveearth_addtional.block.entity.PlayerDetectorBlockEntity;
import com.daldanex.moveearth_addtional.detector.DetectorOwnership;
import com.daldanex.moveearth_addtional.detector.DetectorScreenSync;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** プレイヤー検知ブロック。設置した人とその国が所有し、右クリックで所有側だけが画面を開ける。 */
public class PlayerDetectorBlock extends Block implements EntityBlock {
    public PlayerDetectorBlock(Properties properties) {
        super(properties);
    }

    /** Only the server knows nations and roles, so only there can a placement be refused. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        if (context.getPlayer() instanceof ServerPlayer player && !DetectorOwnership.mayPlace(player)) {
            player.sendSystemMessage(MoveEarthMessage.error("検知ブロックの設置には拠点操作または国庫管理の権限が必要です"));
            // A null state cancels the placement, so no block or block entity is made and
            // setPlacedBy never runs.
            return null;
        }
        return super.getStateForPlacement(context);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // setPlacedBy runs once the block and its entity exist, so the lookup finds the entity; a
        // placer that is not a server player leaves every owner field null.
        if (placer instanceof ServerPlayer player && level.getBlockEntity(pos) instanceof PlayerDetectorBlockEntity detector) {
            detector.place(player);
        }
    }

    /** Players who may not view it learn nothing of its settings, only that it is not theirs. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client copy passes neither check and does nothing here; only the server opens the
        // screen or sends the refusal.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof PlayerDetectorBlockEntity detector) {
            if (DetectorOwnership.mayView(serverPlayer, detector)) {
                DetectorScreenSync.open(serverPlayer, detector);
            } else {
                serverPlayer.sendSystemMessage(MoveEarthMessage.error("この検知ブロックは所有者側のプレイヤーだけが確認できます"));
            }
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server, whether or not the player was allowed to view.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PlayerDetectorBlockEntity(pos, state);
    }

    /** Upkeep and watching are the server's; the client copy never ticks. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type check makes sure the method reference matches the entity class before the
        // unchecked casts; the client, or any other type, gets no ticker.
        return level.isClientSide() || type != ModBlocks.PLAYER_DETECTOR_ENTITY.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<PlayerDetectorBlockEntity>) PlayerDetectorBlockEntity::serverTick;
    }
}
