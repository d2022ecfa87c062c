// Stand-in for Minecraft's net.minecraft.world.item.Item: an item kind, known by its registry id.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    public Item(Properties properties) {
    }

    /** Every item the mod names stacks to 64. */
    public int getMaxStackSize() {
        // Fixed 64; in the game buckets stack to 16, and shulker boxes and water buckets to 1.
        return 64;
    }

    /** Using the item on a block: nothing, unless the kind of item says otherwise. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** The lines under the item's name in its tooltip: none, unless the kind of item adds some. */
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    @Override
    public Item asItem() {
        return this;
    }

    public static class Properties {
    }

    /** What a tooltip is drawn in; the stand-in's tooltips need nothing of it. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };
    }
}
