// Stand-in for Create Big Cannons' FuzedBlockEntity: a placed shell whose fuze may set it off when the
// blast is permitted.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class FuzedBlockEntity extends BlockEntity {
    public FuzedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean canDetonate(Predicate<FuzedBlockEntity> explosionPermission) {
        return explosionPermission.test(this);
    }
}
