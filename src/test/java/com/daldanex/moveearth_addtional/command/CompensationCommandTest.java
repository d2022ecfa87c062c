/*
 * Tests the compensate command. The console books one fixed item pack per named player into
 * EconomyLedgerSavedData, whether that player is online or known only from an earlier session. The
 * bookings are read back from the ledger's saved NBT and checked again after a restart.
 */
package com.daldanex.moveearth_addtional.command;

import static com.daldanex.moveearth_addtional.ServerFixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.daldanex.moveearth_addtional.ServerFixture;
import com.daldanex.moveearth_addtional.economy.EconomyLedgerSavedData;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompensationCommandTest {
    /** The bookings the ledger keeps, as "player: count id, ..." read from its saved form. */
    private static List<String> bookings(MinecraftServer server) {
        // Saves the ledger into a new tag and reads EventAwards from it, so the lines show the
        // stored form: each entry's Player id and its Items as count and id, in list order.
        ListTag awards = EconomyLedgerSavedData.get(server).save(new CompoundTag(), server.registryAccess())
                .getList("EventAwards", Tag.TAG_COMPOUND);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < awards.size(); i++) {
            ListTag items = awards.getCompound(i).getList("Items", Tag.TAG_COMPOUND);
            List<String> stacks = new ArrayList<>();
            for (int j = 0; j < items.size(); j++) {
                stacks.add(items.getCompound(j).getInt("count") + " " + items.getCompound(j).getString("id"));
            }
            lines.add(awards.getCompound(i).getUUID("Player") + ": " + String.join(", ", stacks));
        }
        return lines;
    }

    @Test
    void booksOnePackPerPlayerOnlineOrOffline(@TempDir Path world) {
        // Mekanism is installed here; Farmer's Delight and Create are not.
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("mekanism", "ingot_osmium"),
                new Item(new Item.Properties()));
        // The mekanism item is registered before this start, and the pack below contains it.
        MinecraftServer server = ServerFixture.start(world);
        // Carol joins and then the server restarts, so she is known from a past session but is not
        // online.
        ServerPlayer carol = server.getPlayerList().join("Carol");
        server = ServerFixture.restart(server, world);
        ServerPlayer alice = server.getPlayerList().join("Alice");
        CommandSourceStack console = server.createCommandSourceStack();

        assertEquals(List.of("§a1人に補填を登録しました（/event claim で受け取り）。"), run(console, "compensate Alice"));
        assertEquals(List.of("§a補填物資が届きました。/event claim で受け取れます（7日以内）。"),
                alice.receivedMessages().stream().map(message -> message.getString()).toList());
        // Carol played before and is offline now: booked all the same.
        run(console, "compensate carol");
        assertEquals(List.of("That player does not exist"), run(console, "compensate Nobody"));

        // Lower-case "carol" was booked as well, which is why there are two bookings.
        List<String> booked = bookings(server);
        assertEquals(2, booked.size());
        // Both players get the same pack. The mekanism ingot appears as two stacks of 64, and no
        // item from the mods that are not installed appears.
        String pack = "64 minecraft:redstone_block, 64 minecraft:gold_block, 64 minecraft:copper_block, "
                + "16 minecraft:wheat_seeds, 16 minecraft:beetroot_seeds, 16 minecraft:melon_seeds, "
                + "16 minecraft:pumpkin_seeds, 16 minecraft:carrot, 16 minecraft:potato, "
                + "64 mekanism:ingot_osmium, 64 mekanism:ingot_osmium, "
                + "3 minecraft:donkey_spawn_egg, 2 minecraft:villager_spawn_egg";
        // Bookings follow the order the commands ran: Alice first, then Carol.
        assertEquals(alice.getUUID() + ": " + pack, booked.get(0));
        assertEquals(carol.getUUID() + ": " + pack, booked.get(1));
        // The bookings are kept in the world.
        server = ServerFixture.restart(server, world);
        // containsAll is used instead of equals, so nothing relies on the order after reloading.
        assertTrue(bookings(server).containsAll(booked));
    }
}
