/*
 * Registers the mod's items on one deferred register: a block item for the player detector block
 * and the map wand item, each created by its supplier only when the item registry is filled.
 */
package com.daldanex.moveearth_addtional.item;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.block.ModBlocks;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's items; the start hands the register the mod bus after the blocks'. */
public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, Moveearth_addtional.MODID);

    public static final DeferredHolder<Item, BlockItem> PLAYER_DETECTOR =
            ITEMS.register("player_detector", () -> new BlockItem(ModBlocks.PLAYER_DETECTOR.get(), new Item.Properties()));

    public static final DeferredHolder<Item, PvpMapWandItem> PVP_MAP_WAND =
            ITEMS.register("pvp_map_wand", () -> new PvpMapWandItem(new Item.Properties()));

    private ModItems() {
    }
}
