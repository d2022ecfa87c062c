// Stand-in for Create Big Cannons' BlockImpactTransformationHandler: the block a hit block turns into
// (here: stone cracks to cobblestone; others stay).
package rbasamoyai.createbigcannons.block_hit_effects;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockImpactTransformationHandler {
    private BlockImpactTransformationHandler() {
    }

    public static BlockState transformBlock(BlockState original) {
        return original.is(Blocks.STONE) ? Blocks.COBBLESTONE.defaultBlockState() : original;
    }
}
