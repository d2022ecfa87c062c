/*
 * Takes a block position from the client's detector screen and, on the server thread, pays one
 * upkeep cycle for the detector there. Access goes through C2S_SetDetectorNamePacket.managed. That
 * method returns null when the sender may not manage the detector, first telling a viewer why.
 * Every other outcome is answered with DetectorScreenSync.refresh, carrying a success flag and a
 * message.
 */
package com.daldanex.moveearth_addtional.network.c2s.other;

import com.daldanex.moveearth_addtional.block.entity.PlayerDetectorBlockEntity;
import com.daldanex.moveearth_addtional.detector.DetectorScreenSync;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The detector screen's pay button: pays one cycle's upkeep to restart a stopped detector. */
public record C2S_ConfigurePaymentPacket(BlockPos pos) implements CustomPacketPayload {
    public static final Type<C2S_ConfigurePaymentPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "detector_payment"));

    public static final StreamCodec<FriendlyByteBuf, C2S_ConfigurePaymentPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeBlockPos(packet.pos),
            buf -> new C2S_ConfigurePaymentPacket(buf.readBlockPos()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        // enqueueWork moves the block entity lookup and the payment off the network thread onto
        // the server thread, where world state may be read and changed.
        context.enqueueWork(() -> {
            PlayerDetectorBlockEntity detector = C2S_SetDetectorNamePacket.managed(context, pos);
            if (detector == null) return;
            ServerPlayer player = (ServerPlayer) context.player();
            // A running detector is not charged again: a double click must not pay twice.
            if (!detector.stopped()) {
                DetectorScreenSync.refresh(player, detector, false, "稼働中のため支払いは不要です");
            } else if (detector.payToRestart(player.server)) {
                DetectorScreenSync.refresh(player, detector, true, "維持費を支払い、検知を再開しました");
            } else {
                DetectorScreenSync.refresh(player, detector, false,
                        "残高が足りません（必要: " + PlayerDetectorBlockEntity.upkeepCost() + " TC）");
            }
        });
    }
}
