// Stand-in for Create Big Cannons' PowderChargeBlock: stored munition that, caught in a blast, goes off itself
// (here: the block is consumed).
package rbasamoyai.createbigcannons.munitions.big_cannon.propellant;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class PowderChargeBlock extends Block {
    public void createbigcannons$onBlockExplode(Level level, BlockPos pos, BlockState state, Explosion explosion) {
        level.removeBlock(pos, false);
    }
}
