/*
 * Does two jobs. Every 6000 server ticks, and once at server stop, it asks the economy ledger to
 * flush accumulated job tax, passing a test for whether each nation still exists. setRate() lets a
 * player with management rights change their own nation's percent, enforcing the raise cooldown
 * and notifying the nation.
 */
package com.daldanex.moveearth_addtional.s2.nation;

import com.daldanex.moveearth_addtional.economy.EconomyLedgerSavedData;
import com.daldanex.moveearth_addtional.s2.notification.NationNotificationSavedData;
import com.daldanex.moveearth_addtional.s2.notification.NationNotificationService;
import com.daldanex.moveearth_addtional.s2.territory.NationUpkeepService;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 国税：積み立てた税の定期フラッシュと、税率の変更・変更通知を担う
 */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class NationTaxService {
    /** 積み立てた税をフラッシュする間隔 */
    private static final int FLUSH_INTERVAL_TICKS = 6000;

    private NationTaxService() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer().getTickCount() % FLUSH_INTERVAL_TICKS == 0) {
            flush(event.getServer());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Flushes at shutdown as well, outside the regular interval.
        flush(event.getServer());
    }

    private static void flush(MinecraftServer server) {
        NationSavedData nations = NationSavedData.get(server);
        // 現存する国かどうかを判定に渡す
        EconomyLedgerSavedData.get(server).flushJobTax(nation -> nations.nation(nation).isPresent());
    }

    /**
     * 自国の税率を変更する。国に属さない・権限が無い・変化なし・引き上げのクールダウン中は false
     */
    public static boolean setRate(ServerPlayer player, int requested) {
        NationSavedData nations = NationSavedData.get(player.server);
        UUID nationId = nations.nationIdFor(player.getUUID()).orElse(null);
        // Players without a nation get false with no message.
        if (nationId == null) {
            return false;
        }
        if (!NationUpkeepService.canManage(player)) {
            player.sendSystemMessage(MoveEarthMessage.error(Component.translatable(
                    "message.moveearth_addtional.tax.permission")));
            return false;
        }
        NationTaxSavedData taxes = NationTaxSavedData.get(player.server);
        NationTaxSavedData.Rate before = taxes.rate(nationId);
        // Out-of-range requests are clamped rather than refused; for example, 50 becomes 30 and -5
        // becomes 0.
        int target = NationTaxPolicy.clamp(requested);
        // Wall-clock milliseconds, the unit of RAISE_COOLDOWN_MILLIS and of the stored
        // lastRaisedAt, so the cooldown keeps running across restarts.
        long now = System.currentTimeMillis();
        if (target == before.percent()) {
            return false;
        }
        if (!NationTaxPolicy.mayChange(before.percent(), target, before.lastRaisedAt(), now)) {
            // Since target is clamped and differs from the current percent, the only way to get
            // here is a raise during the cooldown. Example: 125 minutes left shows as 2 h 5 min.
            long minutes = NationTaxPolicy.raiseWaitMinutes(before.lastRaisedAt(), now);
            player.sendSystemMessage(MoveEarthMessage.warning(Component.translatable(
                    "message.moveearth_addtional.tax.raise_wait", minutes / 60, minutes % 60)));
            return false;
        }
        taxes.set(nationId, target, now);
        String name = player.getGameProfile().getName();
        // Sent only to the player's own nation, with no dimension or position attached.
        NationNotificationService.publish(player.server, List.of(nationId), NationNotificationSavedData.EventType.SYSTEM,
                null, null,
                Component.translatable("message.moveearth_addtional.tax.changed", name, before.percent(), target),
                List.of("国税が" + before.percent() + "%から" + target + "%に変わりました（変更者: " + name + "）"));
        return true;
    }
}
