// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items the mod names, all in the
// item registry.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item SHULKER_BOX = blockItem("shulker_box", Blocks.SHULKER_BOX);
    public static final Item PISTON = blockItem("piston", Blocks.PISTON);
    public static final Item BUCKET = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace("bucket"), new BucketItem(Blocks.AIR, new Item.Properties()));
    public static final Item WATER_BUCKET = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace("water_bucket"), new BucketItem(Blocks.WATER, new Item.Properties()));

    static {
        // Plain items here, so useOn does nothing; in the game the blocks, seeds, carrots and
        // potatoes place blocks and the spawn eggs spawn mobs.
        List.of("redstone_block", "gold_block", "copper_block", "wheat_seeds", "beetroot_seeds", "melon_seeds",
                "pumpkin_seeds", "carrot", "potato", "donkey_spawn_egg", "villager_spawn_egg").forEach(Items::register);
    }

    private Items() {
    }

    private static Item blockItem(String name, Block block) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties()));
    }
}
