/*
 * Gates painting uploads and counts them per server-open day. refusal returns null to allow or one
 * of two codes. It combines permission, nation membership and today's count through
 * PaintingUploadPolicy. uploaded adds one to the count and reports how many are left. Counts are
 * keyed by ServerOpenDayCycle ids, not calendar dates, so quotas reset at that cycle's reset time.
 */
package com.daldanex.moveearth_addtional.compat.paintings;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.config.S2TerritoryConfig;
import com.daldanex.moveearth_addtional.pvp.reward.ServerOpenDayCycle;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import java.time.format.DateTimeFormatter;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class PaintingUploadGate {
    /**
     * Refusal codes handed back to the caller of refusal.
     */
    public static final String NO_NATION = "moveearth_no_nation";
    public static final String DAILY_LIMIT = "moveearth_daily_limit";

    /**
     * Formats the next reset time shown in the limit message.
     */
    private static final DateTimeFormatter RESET = DateTimeFormatter.ofPattern("HH:mm");

    private PaintingUploadGate() {}

    public static String refusal(ServerPlayer player) {
        int limit = S2TerritoryConfig.paintingDailyUploads();
        PaintingUploadPolicy.Verdict verdict = PaintingUploadPolicy.check(
                player.hasPermissions(Commands.LEVEL_GAMEMASTERS),
                NationSavedData.get(player.server).nationIdFor(player.getUUID()).isPresent(),
                PaintingUploadSavedData.get(player.server)
                        .usedToday(player.getUUID(), ServerOpenDayCycle.currentId()),
                limit);
        return switch (verdict) {
            case ALLOWED -> null;
            case NO_NATION -> NO_NATION;
            // Only the limit case messages the player here; the no-nation code is returned
            // silently.
            case DAILY_LIMIT -> {
                player.sendSystemMessage(MoveEarthMessage.info(Component.translatable(
                        "message.moveearth_addtional.painting_upload.limit",
                        limit, ServerOpenDayCycle.nextReset().format(RESET))));
                yield DAILY_LIMIT;
            }
        };
    }

    public static void uploaded(ServerPlayer player) {
        // Staff uploads are not counted, matching check, which allows staff regardless of count.
        if (player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) return;
        String today = ServerOpenDayCycle.currentId();
        PaintingUploadSavedData uploads = PaintingUploadSavedData.get(player.server);
        uploads.record(player.getUUID(), today);
        // Clamped to 0 so a lowered limit never shows a negative number: limit 3 with 4 used shows
        // 0.
        int left = Math.max(0, S2TerritoryConfig.paintingDailyUploads()
                - uploads.usedToday(player.getUUID(), today));
        player.displayClientMessage(Component.translatable(
                "message.moveearth_addtional.painting_upload.remaining", left), true);
        Moveearth_addtional.LOGGER.info("{} uploaded a painting ({} left today)",
                player.getGameProfile().getName(), left);
    }
}
