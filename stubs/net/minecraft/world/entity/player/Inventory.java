// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: a player's 36 slots. A stack
// goes into the first empty slot (stacks are not merged).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    /** False when no slot is free; the stack is then left as it was. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot].isEmpty()) {
                items[slot] = stack;
                return true;
            }
        }
        return false;
    }

    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public int getContainerSize() {
        // 36 here; the game's inventory also counts four armour slots and the offhand, 41 in all.
        return items.length;
    }
}
