/*
 * Registers an operator-only /compensate command that books the same fixed item pack into the
 * economy ledger for each named player. The pack is turned into item stacks once per run by
 * items(), and award() then passes that list to the ledger for each profile in turn. A failed
 * booking is reported and skipped without stopping the others. Players who are online when their
 * booking succeeds get a notice. The command returns how many bookings succeeded.
 */
package com.daldanex.moveearth_addtional.command;

import com.mojang.authlib.GameProfile;
import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.economy.EconomyLedgerSavedData;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Books a fixed relief pack of items for the given players, claimable via /event claim.
 */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class CompensationCommand {
    /**
     * One pack line: a registry id string and the total number of that item to grant, which may
     * exceed one stack.
     */
    private record Entry(String id, int count) {}

    /**
     * Ids from other mods are listed here too; items() drops any that are not registered in the
     * running game.
     */
    private static final List<Entry> PACK = List.of(
            new Entry("minecraft:redstone_block", 64),
            new Entry("minecraft:gold_block", 64),
            new Entry("minecraft:copper_block", 64),
            new Entry("minecraft:wheat_seeds", 16),
            new Entry("minecraft:beetroot_seeds", 16),
            new Entry("minecraft:melon_seeds", 16),
            new Entry("minecraft:pumpkin_seeds", 16),
            new Entry("minecraft:carrot", 16),
            new Entry("minecraft:potato", 16),
            new Entry("farmersdelight:cabbage_seeds", 16),
            new Entry("farmersdelight:tomato_seeds", 16),
            new Entry("farmersdelight:onion", 16),
            new Entry("farmersdelight:rice", 16),
            new Entry("mekanism:ingot_osmium", 128),
            new Entry("create:electron_tube", 32),
            new Entry("minecraft:donkey_spawn_egg", 3),
            new Entry("minecraft:villager_spawn_egg", 2)
    );

    private CompensationCommand() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Needs gamemaster permission; the argument accepts one or more game profiles, so offline
        // players can be booked too.
        event.getDispatcher().register(Commands.literal("compensate").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("players", GameProfileArgument.gameProfile())
                        .executes(ctx -> award(ctx.getSource(), GameProfileArgument.getGameProfiles(ctx, "players")))));
    }

    private static int award(CommandSourceStack source, Collection<GameProfile> profiles) {
        // Built once, before the loop, and the same list is passed to the ledger for every player.
        List<ItemStack> items = items();
        EconomyLedgerSavedData ledger = EconomyLedgerSavedData.get(source.getServer());
        int awarded = 0;
        for (GameProfile profile : profiles) {
            // Each booking gets a fresh random id, so no two players' entries share one; a false
            // result sends a failure for that player and moves on to the next.
            if (!ledger.awardEvent(UUID.randomUUID(), profile.getId(), 0, items, System.currentTimeMillis())) {
                source.sendFailure(Component.literal("§c" + profile.getName() + " への補填を登録できませんでした。"));
                continue;
            }
            awarded++;
            Moveearth_addtional.LOGGER.info("{} booked the relief pack for {} ({})",
                    source.getTextName(), profile.getName(), profile.getId());
            // The notice is only for players online right now; offline players are booked but get
            // no message here.
            ServerPlayer online = source.getServer().getPlayerList().getPlayer(profile.getId());
            if (online != null) {
                online.sendSystemMessage(MoveEarthMessage.success(
                        "補填物資が届きました。/event claim で受け取れます（7日以内）。"));
            }
        }
        // Copied into a local that is never reassigned so the success-message lambda can capture
        // it.
        int count = awarded;
        source.sendSuccess(() -> Component.literal("§a" + count + "人に補填を登録しました（/event claim で受け取り）。"), true);
        return count;
    }

    /**
     * Splits each pack line into stacks no larger than the item's max stack size, leaving out
     * unregistered items.
     */
    private static List<ItemStack> items() {
        List<ItemStack> stacks = new ArrayList<>();
        for (Entry entry : PACK) {
            // An unknown id falls back to AIR, and the check below treats that as not installed.
            Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(entry.id())).orElse(Items.AIR);
            if (item == Items.AIR) {
                Moveearth_addtional.LOGGER.warn("Relief pack item '{}' is not installed; left out.", entry.id());
                continue;
            }
            int left = entry.count();
            while (left > 0) {
                // For example, a count of 128 with a max stack of 64 yields two stacks of 64; a
                // count of 16 yields one stack of 16.
                int size = Math.min(left, new ItemStack(item).getMaxStackSize());
                stacks.add(new ItemStack(item, size));
                left -= size;
            }
        }
        return stacks;
    }
}
