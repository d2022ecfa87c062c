// Stand-in for Create Big Cannons' WiredFuzeItem: a fuze put into a placed shell by using it on the
// shell, which fires on any redstone signal.
package rbasamoyai.createbigcannons.munitions.fuzes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;

public class WiredFuzeItem extends Item {
    public WiredFuzeItem(Properties properties) {
        super(properties);
    }

    public boolean onRedstoneSignal(ItemStack stack, Level level, BlockPos fuzePos, BlockState fuzeState, int strength, Direction inputDirection) {
        return strength > 0;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof FuzedBlockEntity shell)
                || !shell.getFuze().isEmpty()) return InteractionResult.PASS;
        shell.setFuze(context.getItemInHand().copy());
        shell.getFuze().setCount(1);
        context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
