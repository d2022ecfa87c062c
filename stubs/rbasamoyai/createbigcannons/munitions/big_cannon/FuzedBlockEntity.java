// Stand-in for Create Big Cannons' FuzedBlockEntity: a placed shell and the fuze in it (saved with the
// block), which may set it off when the blast is permitted.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class FuzedBlockEntity extends BlockEntity {
    public FuzedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    private ItemStack fuze = ItemStack.EMPTY;

    public ItemStack getFuze() {
        return fuze;
    }

    public void setFuze(ItemStack fuze) {
        this.fuze = fuze;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (!fuze.isEmpty()) tag.put("Fuze", fuze.save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        fuze = ItemStack.parseOptional(registries, tag.getCompound("Fuze"));
    }

    public boolean canDetonate(Predicate<FuzedBlockEntity> explosionPermission) {
        return explosionPermission.test(this);
    }
}
