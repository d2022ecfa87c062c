// Stand-in for Create Big Cannons' ShellExplosion: a cannon blast that edits each block it reaches (here: the
// block is destroyed).
package rbasamoyai.createbigcannons.munitions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class ShellExplosion extends Explosion {
    public ShellExplosion(Level level, DamageSource source, double x, double y, double z, float radius) {
        super(level, source, x, y, z, radius);
    }

    public void editBlock(Level level, BlockPos pos, BlockState state, FluidState fluid, float remainingPower) {
        level.removeBlock(pos, false);
    }
}
