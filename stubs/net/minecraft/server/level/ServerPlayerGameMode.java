// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: carries out a player's
// right click on a block. The block is used first; when that does nothing, the item in the hand is used
// on it (a block item places its block against the face).
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        InteractionResult used = level.getBlockState(hitResult.getBlockPos()).useWithoutItem(level, player, hitResult);
        if (used.consumesAction() || stack.isEmpty()) return used;
        return stack.useOn(new UseOnContext(player, hand, hitResult));
    }
}
