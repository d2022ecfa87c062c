// Stand-in for YIGD's GraveComponent: one grave's id, its owner and the items it keeps.
package com.b1n_ry.yigd.components;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ResolvableProfile;

/**
 * Unlike YIGD's, this keeps no position, level or status, only id, owner and items.
 */
public class GraveComponent {
    private final UUID graveId;
    private final ResolvableProfile owner;
    private final List<ItemStack> items;

    public GraveComponent(UUID graveId, ResolvableProfile owner, List<ItemStack> items) {
        this.graveId = graveId;
        this.owner = owner;
        this.items = items;
    }

    public UUID getGraveId() {
        return graveId;
    }

    public ResolvableProfile getOwner() {
        return owner;
    }

    public List<ItemStack> getItems() {
        return items;
    }
}
