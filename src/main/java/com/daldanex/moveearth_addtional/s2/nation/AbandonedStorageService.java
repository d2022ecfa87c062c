/*
 * Tracks nation storages that sit outside territory and lets other players loot them once the
 * grace period ends. Every 6000 server ticks sweep() walks the ownership records, marks storages
 * found outside any territory, drops marks that no longer apply, and sends one warning per nation
 * for newly lost storages. When a chest is opened, the caller checks lootable() and then calls
 * opened(), which records the tick. onMenuOpen() consumes that record and, for the same tick,
 * swaps the ChestMenu's chest slots for take-only ones.
 */
package com.daldanex.moveearth_addtional.s2.nation;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.s2.notification.NationNotificationSavedData;
import com.daldanex.moveearth_addtional.s2.notification.NationNotificationService;
import com.daldanex.moveearth_addtional.s2.territory.TerritorySavedData;
import com.daldanex.moveearth_addtional.s2.time.OpenTimeService;

import dev.ryanhcode.sable.Sable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 領土の外に残った国の倉庫を追跡し、猶予時間の経過後は持ち主の国以外のプレイヤーが中身を持ち出せるようにする
 */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class AbandonedStorageService {
    /**
     * At 20 ticks per second this is every 5 minutes, so a storage can sit outside territory up to
     * one interval before it is marked.
     */
    private static final int SWEEP_INTERVAL_TICKS = 6000;

    /** 放棄チェストを開いたプレイヤーと、その tick。同じ tick に開いたメニューだけ take-only にする */
    private static final Map<UUID, Long> TAKE_ONLY = new HashMap<>();

    private AbandonedStorageService() {
    }

    /** SWEEP_INTERVAL_TICKS ごとに所有倉庫を走査する */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % SWEEP_INTERVAL_TICKS == 0) {
            sweep(event.getServer());
        }
    }

    /** ログアウトしたプレイヤーのフラグを消す */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        TAKE_ONLY.remove(event.getEntity().getUUID());
    }

    /**
     * 所有倉庫を一巡し、領土の外にある倉庫を記録して初めて見つかった分を国へ警告する。領土内に戻った倉庫と所有されなくなった倉庫は記録から外す
     */
    static void sweep(MinecraftServer server) {
        AbandonedStorageSavedData marks = AbandonedStorageSavedData.get(server);
        TerritorySavedData territories = TerritorySavedData.get(server);
        NationSavedData nations = NationSavedData.get(server);
        long now = OpenTimeService.now(server);
        Set<AbandonedStorageSavedData.Key> owned = new HashSet<>();
        Map<UUID, List<BlockPos>> newlyLost = new LinkedHashMap<>();
        Map<UUID, ResourceLocation> lostIn = new HashMap<>();
        // Entries skipped by the early return never reach owned, so retainOnly() below also drops
        // their marks, for example for a storage now on a vehicle.
        NationStorageOwnershipSavedData.get(server).forEach((dimension, pos, owner) -> {
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
            if (level == null || onVehicle(level, pos)) {
                return; // 移動艦上の倉庫は対象外
            }
            AbandonedStorageSavedData.Key key = AbandonedStorageSavedData.Key.of(dimension, pos);
            owned.add(key);
            if (territories.controllingNation(server, dimension, pos).isPresent()) {
                marks.clear(key); // 領土内にある
                return;
            }
            // mark() runs before the nation check, so a vanished nation's storage is still
            // tracked. Only the sweep that first marks a storage warns, because later calls return
            // false.
            if (marks.mark(key, now) && nations.nation(owner).isPresent()) {
                newlyLost.computeIfAbsent(owner, id -> new ArrayList<>()).add(pos);
                // Only the first newly lost storage's dimension is kept per nation, and the
                // warning points there even if other positions lie elsewhere.
                lostIn.putIfAbsent(owner, dimension);
            }
        });
        // Runs after the loop because owned is only complete then.
        marks.retainOnly(owned);
        newlyLost.forEach((nation, positions) -> warn(server, nation, lostIn.get(nation), positions));
    }

    /** 国の通知へ初回警告を流す */
    private static void warn(MinecraftServer server, UUID nation, ResourceLocation dimension, List<BlockPos> positions) {
        BlockPos first = positions.getFirst();
        int hours = AbandonedStoragePolicy.GRACE_OPEN_HOURS;
        // The translated message carries the count, the first position's coordinates and the grace
        // hours. The plain-text line states only the count and the hours.
        NationNotificationService.publish(server, List.of(nation), NationNotificationSavedData.EventType.SYSTEM, dimension,
                first,
                Component.translatable("message.moveearth_addtional.abandoned_storage.warning",
                        positions.size(), first.getX(), first.getY(), first.getZ(), hours),
                List.of("領土の外に残った収納が" + positions.size() + "個あります。開放時間で" + hours + "時間後から、そのうちのチェストは誰でも中身を持ち出せます")
        );
    }

    /**
     * プレイヤーがこのチェストの中身を持ち出せるか。移動艦上でなく、持ち主が自分の国でなく、どの国の領土でもなく、猶予時間が経過していること
     */
    public static boolean lootable(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        // Only plain and trapped chests qualify; other nation-owned containers are never lootable.
        if (!state.is(Blocks.CHEST) && !state.is(Blocks.TRAPPED_CHEST)) {
            return false;
        }
        if (onVehicle(level, pos)) {
            return false;
        }
        ResourceLocation dimension = level.dimension().location();
        UUID owner = NationStorageOwnershipSavedData.get(player.server).owner(dimension, pos);
        if (owner == null) {
            return false; // 国の倉庫ではない
        }
        NationSavedData nations = NationSavedData.get(player.server);
        // A player without a nation gets null, which never equals owner, so such players pass this
        // check.
        UUID viewerNation = nations.nationIdFor(player.getUUID()).orElse(null);
        if (owner.equals(viewerNation)) {
            return false; // 自国の倉庫は対象外
        }
        if (TerritorySavedData.get(player.server).controllingNation(player.server, dimension, pos).isPresent()) {
            return false; // 領土内にある
        }
        // A storage the sweep has not yet marked has lostAt 0, so open() is false even if it
        // already lies outside territory.
        return AbandonedStoragePolicy.open(
                AbandonedStorageSavedData.get(player.server).lostAt(dimension, pos),
                OpenTimeService.now(player.server)
        );
    }

    /** Sable のプロットグリッド内（移動艦上）か。Sable が使えない場合は false */
    private static boolean onVehicle(ServerLevel level, BlockPos pos) {
        try {
            // Shifting by 4 turns block coordinates into chunk coordinates; for example, x = -17
            // gives chunk -2.
            return Sable.HELPER.isInPlotGrid(level, pos.getX() >> 4, pos.getZ() >> 4);
        } catch (LinkageError unavailable) {
            // Reached when Sable classes cannot be linked, for example NoClassDefFoundError, so
            // every position counts as off-vehicle.
            return false;
        }
    }

    /** 放棄チェストを開いたときに呼ぶ。take-only 化フラグを立て、通知とログを出す */
    public static void opened(ServerPlayer player, BlockPos pos) {
        // Stores the current tick, so the chest menu must open in this same server tick for
        // onMenuOpen() to apply take-only slots.
        TAKE_ONLY.put(player.getUUID(), (long) player.server.getTickCount());
        player.displayClientMessage(Component.translatable("message.moveearth_addtional.abandoned_storage.opened"), true);
        Moveearth_addtional.LOGGER.info("{} opened an abandoned chest at {} {} (owner {})",
                player.getGameProfile().getName(),
                player.level().dimension().location(),
                pos.toShortString(),
                NationStorageOwnershipSavedData.get(player.server).owner(player.level().dimension().location(), pos)
        );
    }

    /**
     * フラグを立てたのと同じ tick に開いたチェストメニューだけ、チェスト側のスロットを取り出し専用に差し替える
     */
    @SubscribeEvent
    public static void onMenuOpen(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // remove() consumes the flag on any container open, so a flag left from an earlier tick is
        // discarded by the player's next menu.
        Long clickedAt = TAKE_ONLY.remove(player.getUUID());
        if (clickedAt == null || clickedAt != player.server.getTickCount()) {
            return;
        }
        if (!(event.getContainer() instanceof ChestMenu menu)) {
            return;
        }
        // In a ChestMenu the chest rows come first, nine slots each, followed by the player
        // inventory, which is left untouched. For example, 6 rows cover slots 0 to 53.
        int chestSlots = menu.getRowCount() * 9;
        for (int i = 0; i < chestSlots && i < menu.slots.size(); i++) {
            Slot original = menu.slots.get(i);
            Slot takeOnly = new TakeOnlySlot(original.container, original.getContainerSlot(), original.x, original.y);
            // メニュー内の番号を元のスロットに揃える
            takeOnly.index = original.index;
            // set() replaces the slot in place without going through addSlot, which is what
            // normally assigns index; hence the copy above.
            menu.slots.set(i, takeOnly);
        }
    }

    /** 取り出しのみできるチェスト側スロット */
    private static final class TakeOnlySlot extends Slot {
        private TakeOnlySlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Blocks both direct placement and shift-click transfers into the chest, since moving
            // stacks into a slot checks mayPlace.
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return true;
        }
    }
}
