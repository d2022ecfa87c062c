// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: the slots a player
// sees while a container is open, numbered by their place in the list.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }
}
