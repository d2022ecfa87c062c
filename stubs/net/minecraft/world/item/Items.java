// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items the mod names, all in the
// item registry.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item SHULKER_BOX = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.withDefaultNamespace("shulker_box"), new BlockItem(Blocks.SHULKER_BOX, new Item.Properties()));

    static {
        List.of("redstone_block", "gold_block", "copper_block", "wheat_seeds", "beetroot_seeds", "melon_seeds",
                "pumpkin_seeds", "carrot", "potato", "donkey_spawn_egg", "villager_spawn_egg").forEach(Items::register);
    }

    private Items() {
    }

    private static Item register(String name) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties()));
    }
}
