// Stand-in for Create's entry point, as far as the mod asks for Create's items: the blaze burner.
package com.simibubi.create;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Create {
    private Create() {
    }

    public static void register() {
        // Registers a plain item with no block; in Create the blaze burner is a placeable block.
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("create", "blaze_burner"), new Item(new Item.Properties()));
    }
}
