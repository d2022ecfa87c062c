/*
 * Keeps each player's PvP point balance by UUID in overworld saved data and lets a player trade
 * points for an item. exchange reads the balance, takes off the cost, marks the data dirty and
 * then hands the item over. save and load store the balances as one Int per UUID string.
 */
package com.daldanex.moveearth_addtional.pvp.reward;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/** Each player's PvP points. Read from the world: earning them belongs to the task system, not in this code. */
public final class PvpRewardData extends SavedData {
    private final Map<UUID, Integer> points = new HashMap<>();

    public int points(UUID player) {
        // A player who was never recorded has 0 points.
        return points.getOrDefault(player, 0);
    }

    /** Spends the exchange's cost and gives its item; false, with nothing spent, when the points are short. */
    public boolean exchange(ServerPlayer player, PvpExchange exchange) {
        int have = points(player.getUUID());
        ItemStack stack = exchange.stack();
        // An empty item also refuses the trade, so points are never spent for nothing.
        if (have < exchange.cost() || stack.isEmpty()) return false;
        // With 120 points and a cost of 50, the balance becomes 70 before the item is given.
        points.put(player.getUUID(), have - exchange.cost());
        setDirty();
        // An item that does not fit in the inventory is dropped for the player instead, so the
        // trade still completes.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        return true;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag all = new CompoundTag();
        points.forEach((player, count) -> all.putInt(player.toString(), count));
        tag.put("Points", all);
        return tag;
    }

    public static PvpRewardData load(CompoundTag tag, HolderLookup.Provider registries) {
        PvpRewardData data = new PvpRewardData();
        CompoundTag all = tag.getCompound("Points");
        // Every key must be a UUID string, as save writes it; UUID.fromString throws on any other
        // key.
        for (String player : all.getAllKeys()) data.points.put(UUID.fromString(player), all.getInt(player));
        return data;
    }

    public static PvpRewardData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PvpRewardData::new, PvpRewardData::load, null), "moveearth_pvp_rewards");
    }
}
