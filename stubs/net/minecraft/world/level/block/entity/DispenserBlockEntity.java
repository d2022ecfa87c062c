// Stand-in for Minecraft's net.minecraft.world.level.block.entity.DispenserBlockEntity: a dispenser's
// slots, kept as a chest keeps its own.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Has the chest's 27 slots here; Minecraft's dispenser has 9.
 */
public class DispenserBlockEntity extends ChestBlockEntity {
    public DispenserBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
