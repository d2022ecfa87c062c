/*
 * Builds one state packet per call from the detector, the economy ledger and DetectorOwnership,
 * and sends it to a single player. open marks the first opening of the GUI. refresh reuses the
 * same fields to report whether an action succeeded, along with its message.
 */
package com.daldanex.moveearth_addtional.detector;

import com.daldanex.moveearth_addtional.block.entity.PlayerDetectorBlockEntity;
import com.daldanex.moveearth_addtional.economy.EconomyLedgerSavedData;
import com.daldanex.moveearth_addtional.network.s2c.other.S2C_DetectorStatePacket;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** サーバー権限とクライアント表示専用のオーナー文字列をまとめてGUIへ同期する単一窓口。 */
public final class DetectorScreenSync {
    private DetectorScreenSync() {
    }

    public static void open(ServerPlayer player, PlayerDetectorBlockEntity detector) {
        send(player, detector, true, true, "");
    }

    public static void refresh(ServerPlayer player, PlayerDetectorBlockEntity detector, boolean success,
            String message) {
        send(player, detector, false, success, message);
    }

    private static void send(ServerPlayer player, PlayerDetectorBlockEntity detector, boolean open, boolean success,
            String message) {
        // A detector with neither a player nor a nation owner shows a zero balance without
        // querying the ledger.
        long balance = (detector.getOwnerUUID() != null || detector.getOwnerNation() != null)
                ? EconomyLedgerSavedData.get(player.server).balance(DetectorOwnership.account(detector)) : 0;
        // The manage flag is computed for the receiving player, so two viewers of one detector can
        // get different packets.
        PacketDistributor.sendToPlayer(player, new S2C_DetectorStatePacket(
                detector.getBlockPos(), open, detector.getDetectorName(),
                clip(DetectorOwnership.ownerLabel(player.server, detector), S2C_DetectorStatePacket.MAX_OWNER_LENGTH),
                detector.getOwnerNation() != null, DetectorOwnership.mayManage(player, detector),
                detector.isActive(), detector.getNextPaymentTime(), detector.getPlacedTime(), balance,
                success, clip(message, S2C_DetectorStatePacket.MAX_MESSAGE_LENGTH), PlayerDetectorBlockEntity.upkeepCost(),
                PlayerDetectorBlockEntity.upkeepCycleHours()));
    }

    /**
     * Truncates text to the packet's limits. For example, a 40-character label with a limit of 32
     * keeps its first 32 characters. The text must be non-null.
     */
    private static String clip(String text, int max) {
        return text.length() <= max ? text : text.substring(0, max);
    }
}
