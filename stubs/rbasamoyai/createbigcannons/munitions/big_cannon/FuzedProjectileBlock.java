// Stand-in for Create Big Cannons' FuzedProjectileBlock: a placed shell with a fuze slot. A redstone
// signal asks a wired fuze in it whether to fire, and a fuze that fires detonates the shell on the spot.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import rbasamoyai.createbigcannons.munitions.fuzes.WiredFuzeItem;

public class FuzedProjectileBlock extends ProjectileBlock implements EntityBlock {
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FuzedBlockEntity(null, pos, state);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos) {
        if (level.hasNeighborSignal(pos) && level.getBlockEntity(pos) instanceof FuzedBlockEntity shell
                && shell.getFuze().getItem() instanceof WiredFuzeItem fuze
                && fuze.onRedstoneSignal(shell.getFuze(), level, pos, state, 15, Direction.UP)) {
            detonateProjectileOnTheSpot(level, pos, state, Direction.UP);
        }
    }

    public void detonateProjectileOnTheSpot(Level level, BlockPos pos, BlockState state, Direction front) {
        level.removeBlock(pos, false);
        level.explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 2.0F, Level.ExplosionInteraction.BLOCK);
    }
}
