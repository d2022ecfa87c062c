// Stand-in for Mekanism's item registrations: the uranium items the mod counts, in the item registry.
package mekanism.common.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class MekanismItems {
    private MekanismItems() {
    }

    public static void register() {
        for (String name : List.of("ingot_uranium", "nugget_uranium", "block_uranium")) {
            // The block_uranium entry is a plain item here, so using it places nothing; in
            // Mekanism it is the item of a uranium storage block.
            Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("mekanism", name), new Item(new Item.Properties()));
        }
    }
}
