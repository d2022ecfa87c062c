// Stand-in for YIGD's grave block entity: the grave kept at a block, with its component, saved with
// the block. updatePosition is called when the grave's block moves to another place.
package com.b1n_ry.yigd.block.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.b1n_ry.yigd.components.GraveComponent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GraveBlockEntity extends BlockEntity {
    private GraveComponent component;
    private BlockPos pos;

    public GraveBlockEntity(BlockPos pos, BlockState state) {
        // The block entity type is null in this stub; YIGD's grave entity passes its registered
        // type, as BlockEntity expects.
        super(null, pos, state);
        this.pos = pos;
    }

    public GraveComponent getComponent() {
        return component;
    }

    public java.util.UUID getGraveId() {
        return component == null ? null : component.getGraveId();
    }

    public void setComponent(GraveComponent component) {
        this.component = component;
    }

    @Override
    public BlockPos getBlockPos() {
        return pos;
    }

    public void updatePosition(ServerLevel level, BlockPos pos) {
        setLevel(level);
        this.pos = pos;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (component == null) return;
        tag.putUUID("GraveId", component.getGraveId());
        component.getOwner().id().ifPresent(owner -> tag.putUUID("Owner", owner));
        ListTag items = new ListTag();
        component.getItems().forEach(stack -> items.add(stack.save(registries)));
        tag.put("Items", items);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (!tag.hasUUID("GraveId")) return;
        List<ItemStack> items = new ArrayList<>();
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) items.add(ItemStack.parseOptional(registries, list.getCompound(i)));
        component = new GraveComponent(tag.getUUID("GraveId"), new ResolvableProfile(Optional.empty(),
                tag.hasUUID("Owner") ? Optional.of(tag.getUUID("Owner")) : Optional.empty()), items);
    }
}
