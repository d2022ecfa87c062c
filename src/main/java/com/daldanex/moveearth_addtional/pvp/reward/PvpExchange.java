/*
 * Lists the goods that can be bought with points, each with a fixed point cost and display name.
 * stack builds the item for an entry, and byOrdinal maps a stored index back to an entry.
 */
package com.daldanex.moveearth_addtional.pvp.reward;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** 功績ポイントで交換できる品。 */
public enum PvpExchange {
    BLAZE_BURNER(150, "ブレイズバーナー");

    private final int cost;
    private final String displayName;

    PvpExchange(int cost, String displayName) {
        this.cost = cost;
        this.displayName = displayName;
    }

    public int cost() { return cost; }

    public String displayName() { return displayName; }

    public ItemStack stack() {
        return switch (this) {
            // Looks up the item registered as blaze_burner under the create namespace.
            case BLAZE_BURNER -> new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "blaze_burner")));
        };
    }

    /**
     * Out-of-range input such as -1 or values().length yields null rather than an exception. With
     * one entry, only 0 maps to BLAZE_BURNER.
     */
    public static PvpExchange byOrdinal(int ordinal) {
        PvpExchange[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }
}
