// Stand-in for Minecraft's net.minecraft.world.Container: numbered slots of items, such as a chest's.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);
}
