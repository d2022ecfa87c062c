// Stand-in for Minecraft's net.minecraft.world.item.Item: an item kind, known by its registry id.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    public Item(Properties properties) {
    }

    /** Every item the mod names stacks to 64. */
    public int getMaxStackSize() {
        return 64;
    }

    /** Using the item on a block: nothing, unless the kind of item says otherwise. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public static class Properties {
    }
}
