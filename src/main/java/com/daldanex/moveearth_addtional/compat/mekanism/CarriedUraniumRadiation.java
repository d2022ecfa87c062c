/*
 * Once a second per survival server player, washes radiation off in clean water, passes the
 * current dose to the hidden-advancement service, then adds dose for uranium carried in the
 * inventory. Uranium inside containers and bundles one level deep counts too. Dose is read and
 * written only through MekanismRadiationBridge, and amounts come from CarriedUraniumPolicy. A
 * per-player Notices record gates action-bar messages by game time. A message shown by washing in
 * a given second suppresses the carrying message that second.
 */
package com.daldanex.moveearth_addtional.compat.mekanism;

import com.daldanex.moveearth_addtional.config.MekanismBalanceConfig;
import com.daldanex.moveearth_addtional.s2.presence.HiddenAdvancementService;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "moveearth_addtional")
public final class CarriedUraniumRadiation {
    private static final String KEY = "message.moveearth_addtional.radiation.";
    private static final long CARRY_NOTICE_TICKS = 600L;
    private static final long DIRTY_WATER_NOTICE_TICKS = 600L;
    private static final double DIRTY_WATER_NOTICE_DOSE = 1.0E-5;
    private static final int GOLD = 0xFFB454;
    private static final int AQUA = 0x6FD3F0;
    /**
     * Per-player message gates and wash peak, keyed weakly on the player object so entries can go
     * once the player object is unreferenced.
     */
    private static final Map<ServerPlayer, Notices> NOTICES = new WeakHashMap<>();

    private CarriedUraniumRadiation() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isSpectator() || player.isCreative()) return;
        // Runs every 20th tick; adding the entity id spreads players over different ticks instead
        // of all on the same one.
        if ((player.tickCount + player.getId()) % 20 != 0) return;
        if (!player.isAlive() || !MekanismRadiationBridge.available()) return;
        long now = player.serverLevel().getGameTime();
        Notices notices = NOTICES.computeIfAbsent(player, ignored -> new Notices());
        // Washing runs first, so the dose sent to the advancement service includes this second's
        // washing but not this second's carried dose.
        boolean messageShown = wash(player, notices, now);
        HiddenAdvancementService.dose(player, MekanismRadiationBridge.dose(player));
        double carried = CarriedUraniumPolicy.dosePerSecond(
                carriedIngots(player),
                MekanismBalanceConfig.carriedUraniumDosePerHour());
        if (carried <= 0) return;
        double before = MekanismRadiationBridge.dose(player);
        MekanismRadiationBridge.radiate(player, carried);
        double after = MekanismRadiationBridge.dose(player);
        // Only when the dose actually rose and the gate has passed: shown at game time 1000, the
        // next is possible at 1600.
        if (!messageShown && after > before && now >= notices.nextCarry) {
            notices.nextCarry = now + CARRY_NOTICE_TICKS;
            player.displayClientMessage(styled(Component.translatableWithFallback(
                    KEY + "carrying",
                    "\u30a6\u30e9\u30f3\u3092\u6301\u3063\u3066\u3044\u308b\u305f\u3081\u88ab\u66dd\u3057\u3066\u3044\u307e\u3059\uff08\u88ab\u66dd\u91cf %s\uff09\u3002\u9632\u8b77\u670d\u3067\u9632\u3052\u307e\u3059",
                    CarriedUraniumPolicy.formatDose(after)), GOLD), true);
        }
    }

    private static boolean wash(ServerPlayer player, Notices notices, long now) {
        double keptPerSecond = MekanismBalanceConfig.cleanWaterKeptPerSecond();
        // A kept fraction of 1 or more would remove nothing, so washing is skipped, as it is
        // outside water; false means no message was shown.
        if (keptPerSecond >= 1.0 || !player.isInWater()) return false;
        double dose = MekanismRadiationBridge.dose(player);
        // Below the clean threshold there is nothing to wash, and the peak from a finished wash is
        // cleared.
        if (dose < CarriedUraniumPolicy.CLEAN_DOSE) {
            notices.washPeak = 0;
            return false;
        }
        if (!inCleanWater(player)) {
            // Dirty water only warns above a small dose and at most every 600 ticks; true is
            // returned only when the warning was actually shown.
            if (dose >= DIRTY_WATER_NOTICE_DOSE && now >= notices.nextDirtyWater) {
                notices.nextDirtyWater = now + DIRTY_WATER_NOTICE_TICKS;
                player.displayClientMessage(styled(Component.translatableWithFallback(
                        KEY + "dirty_water",
                        "\u3053\u306e\u6c34\u306f\u6c5a\u67d3\u3055\u308c\u3066\u3044\u3066\u9664\u67d3\u306b\u4f7f\u3048\u307e\u305b\u3093\u3002\u30d0\u30b1\u30c4\u3067\u7f6e\u3044\u305f\u6c34\u306b\u5165\u3063\u3066\u304f\u3060\u3055\u3044"), GOLD), true);
                return true;
            }
            return false;
        }
        // The peak keeps the highest dose of the current wash, so the advancement gets the
        // starting dose rather than the shrinking remainder.
        notices.washPeak = Math.max(notices.washPeak, dose);
        double left = CarriedUraniumPolicy.washed(dose, keptPerSecond);
        MekanismRadiationBridge.setDose(player, left);
        if (left <= 0) {
            HiddenAdvancementService.washedClean(player, notices.washPeak);
            notices.washPeak = 0;
        }
        // The washing or washed message is sent every second without a gate.
        player.displayClientMessage(left <= 0
                ? styled(Component.translatableWithFallback(KEY + "washed", "\u9664\u67d3\u304c\u5b8c\u4e86\u3057\u307e\u3057\u305f"), AQUA)
                : styled(Component.translatableWithFallback(
                        KEY + "washing", "\u304d\u308c\u3044\u306a\u6c34\u3067\u9664\u67d3\u3057\u3066\u3044\u307e\u3059\uff08\u88ab\u66dd\u91cf %s\uff09",
                        CarriedUraniumPolicy.formatDose(left)), AQUA), true);
        return true;
    }

    private static boolean inCleanWater(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        CleanWaterSavedData placed = CleanWaterSavedData.get(level);
        CleanWaterRule.Lookup lookup = (x, y, z) ->
                water(level, placed, new BlockPos(x, y, z));
        BlockPos feet = player.blockPosition();
        BlockPos eyes = BlockPos.containing(player.getEyePosition());
        // && binds tighter than ||: clean at the feet, or else the eye block differs from the feet
        // block and is clean.
        return CleanWaterRule.clean(lookup, feet.getX(), feet.getY(), feet.getZ())
                || !eyes.equals(feet)
                && CleanWaterRule.clean(lookup, eyes.getX(), eyes.getY(), eyes.getZ());
    }

    private static CleanWaterRule.Water water(
            ServerLevel level, CleanWaterSavedData placed, BlockPos pos) {
        // Unloaded positions count as no water.
        if (!level.isLoaded(pos)) return CleanWaterRule.Water.NONE;
        FluidState fluid = level.getFluidState(pos);
        boolean marked = placed.contains(pos);
        // A water source marked as placed counts as placed; any other source counts as other.
        if (fluid.is(FluidTags.WATER) && fluid.isSource()) {
            return marked
                    ? CleanWaterRule.Water.PLACED_SOURCE
                    : CleanWaterRule.Water.OTHER_SOURCE;
        }
        // A mark on a position that no longer holds a water source is dropped, so a later source
        // there is not taken as placed.
        if (marked) placed.forget(pos);
        return fluid.is(FluidTags.WATER)
                ? CleanWaterRule.Water.FLOWING
                : CleanWaterRule.Water.NONE;
    }

    /**
     * Counts every slot in the inventory's container size.
     */
    static double carriedIngots(ServerPlayer player) {
        double total = 0;
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            total += ingots(inventory.getItem(slot), true);
        }
        return total;
    }

    /**
     * Containers and bundles are opened only at the top level, because the recursive calls pass
     * false; an item inside a box inside a box is not counted.
     */
    private static double ingots(ItemStack stack, boolean openContainers) {
        if (stack.isEmpty()) return 0;
        // Each item's ingot equivalent comes from its registry id, times the stack size.
        double total = stack.getCount() * CarriedUraniumPolicy.ingotsPerItem(
                BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        if (!openContainers) return total;
        ItemContainerContents container = stack.get(DataComponents.CONTAINER);
        if (container != null) {
            for (ItemStack inside : container.nonEmptyItems()) total += ingots(inside, false);
        }
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            for (ItemStack inside : bundle.items()) total += ingots(inside, false);
        }
        return total;
    }

    private static MutableComponent styled(MutableComponent message, int rgb) {
        return message.withColor(rgb);
    }

    /**
     * Game-time gates start at 0, so the first notice of each kind can show at once.
     */
    private static final class Notices {
        long nextCarry;
        long nextDirtyWater;
        double washPeak;
    }
}
