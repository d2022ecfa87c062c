// Stand-in for Minecraft's net.minecraft.world.item.BucketItem: a bucket of a fluid, emptied as a
// source beside the face it is used on (the mods hear of it as a placement, and may take it back);
// the player keeps the empty bucket. An empty bucket picks nothing up here.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BucketItem extends Item {
    private final Block content;

    public BucketItem(Block content, Properties properties) {
        super(properties);
        this.content = content;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = new BlockPlaceContext(context).getClickedPos();
        BlockState before = level.getBlockState(pos);
        if (content == Blocks.AIR || !before.canBeReplaced()) return InteractionResult.PASS;
        BlockState state = content.defaultBlockState();
        level.setBlock(pos, state, 11);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, context.getPlayer())).isCanceled()) {
            level.setBlock(pos, before, 11);
            return InteractionResult.FAIL;
        }
        // Always swaps in an empty bucket; the game leaves a creative player's full bucket in
        // hand.
        context.getPlayer().setItemInHand(context.getHand(), new ItemStack(Items.BUCKET));
        return InteractionResult.SUCCESS;
    }
}
