// Stand-in for Create's ItemVaultBlockEntity: one block of an item vault; the vault's inventory, when
// this block holds it.
package com.simibubi.create.content.logistics.vault;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class ItemVaultBlockEntity extends BlockEntity {
    private final ItemStackHandler inventory = new ItemStackHandler(20);

    public ItemVaultBlockEntity(BlockPos pos, BlockState state) {
        // The block entity type is null here; Create passes its registered vault type.
        super(null, pos, state);
    }

    public ItemStackHandler getInventoryOfBlock() {
        return inventory;
    }
}
