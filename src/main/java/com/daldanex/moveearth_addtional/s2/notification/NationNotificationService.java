/*
 * Publishes one notice to several nations. Each nation gets a plain-text copy, stamped with the
 * ServerSchedule clock and stored in its notice list. Every online player whose nation matches is
 * sent the chat message.
 */
package com.daldanex.moveearth_addtional.s2.notification;

import com.daldanex.moveearth_addtional.ServerSchedule;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * 国へのお知らせ。各国のお知らせとしてワールドに残し、オンラインの国民にはチャットで伝える。
 * (お知らせを Discord へ送る側はこのコードに無い。)
 */
public final class NationNotificationService {
    private NationNotificationService() {
    }

    /** plainLines is the notice as kept: text with no translation, for readers without the mod. */
    public static void publish(MinecraftServer server, List<UUID> nationIds, NationNotificationSavedData.EventType type,
            ResourceLocation dimension, BlockPos pos, Component message, List<String> plainLines) {
        NationNotificationSavedData notices = NationNotificationSavedData.get(server);
        NationSavedData nations = NationSavedData.get(server);
        // One timestamp covers the whole call, so every nation's copy shows the same time.
        long now = ServerSchedule.clock().millis();
        // A nation id listed twice is stored twice, and its members get the message twice.
        for (UUID nationId : nationIds) {
            notices.add(nationId, new NationNotificationSavedData.Notice(type, now, dimension, pos, List.copyOf(plainLines)));
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Players with no nation yield empty and are skipped.
                if (nations.nationIdFor(player.getUUID()).filter(nationId::equals).isPresent()) {
                    player.sendSystemMessage(MoveEarthMessage.info(message));
                }
            }
        }
    }
}
