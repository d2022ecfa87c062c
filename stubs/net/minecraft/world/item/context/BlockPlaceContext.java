// Stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext: placing a block against
// the face a player uses an item on; the new block goes beside that face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context.getPlayer(), context.getHand(), context.getHitResult());
    }

    @Override
    public BlockPos getClickedPos() {
        // Always the neighbour; the game keeps replaceable clicked blocks.
        return getHitResult().getBlockPos().relative(getHitResult().getDirection());
    }
}
