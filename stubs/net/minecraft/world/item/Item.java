// Stand-in for Minecraft's net.minecraft.world.item.Item: an item kind, known by its registry id.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    public Item(Properties properties) {
    }

    /** Every item the mod names stacks to 64. */
    public int getMaxStackSize() {
        return 64;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public static class Properties {
    }
}
