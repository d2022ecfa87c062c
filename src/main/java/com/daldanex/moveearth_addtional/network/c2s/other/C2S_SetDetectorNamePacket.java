/*
 * Takes a block position and a proposed name from the detector screen and, on the server thread,
 * stores the name once DetectorNamePolicy has validated and normalized it. managed is shared with
 * C2S_ConfigurePaymentPacket and resolves the block entity and the sender's rights before either
 * packet acts. Each outcome is answered with DetectorScreenSync.refresh, so the screen ends up
 * showing the server's state.
 */
package com.daldanex.moveearth_addtional.network.c2s.other;

import com.daldanex.moveearth_addtional.block.entity.PlayerDetectorBlockEntity;
import com.daldanex.moveearth_addtional.detector.DetectorNamePolicy;
import com.daldanex.moveearth_addtional.detector.DetectorOwnership;
import com.daldanex.moveearth_addtional.detector.DetectorScreenSync;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The detector screen's save: the server checks the name again, since a client can skip its own check. */
public record C2S_SetDetectorNamePacket(BlockPos pos, String name) implements CustomPacketPayload {
    /** Above the policy's limit, so an over-long name reaches the policy and is answered with its message. */
    private static final int MAX_WIRE_LENGTH = 128;

    public static final Type<C2S_SetDetectorNamePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "detector_name"));

    public static final StreamCodec<FriendlyByteBuf, C2S_SetDetectorNamePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeBlockPos(packet.pos);
                // writeUtf and readUtf both enforce MAX_WIRE_LENGTH, and a longer string fails
                // encoding or decoding instead of being cut. Because of this, an over-long name
                // never reaches the policy.
                buf.writeUtf(packet.name, MAX_WIRE_LENGTH);
            },
            buf -> new C2S_SetDetectorNamePacket(buf.readBlockPos(), buf.readUtf(MAX_WIRE_LENGTH)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            PlayerDetectorBlockEntity detector = managed(context, pos);
            if (detector == null) return;
            ServerPlayer player = (ServerPlayer) context.player();
            // The raw string from the wire goes only to the policy. Only validation.normalized()
            // is ever stored, never name itself.
            DetectorNamePolicy.Validation validation = DetectorNamePolicy.validate(name);
            if (!validation.valid()) {
                DetectorScreenSync.refresh(player, detector, false, validation.errorMessage());
                return;
            }
            // An empty normalized name is accepted and clears the name, which is why the reply
            // chooses between two messages.
            detector.setDetectorName(validation.normalized());
            DetectorScreenSync.refresh(player, detector, true,
                    validation.normalized().isEmpty() ? "名称を未設定に戻しました" : "名称を保存しました");
        });
    }

    /**
     * The detector at pos when the sender may manage it. A viewer without the rights is told so;
     * anyone else learns nothing, not even that a detector is there.
     */
    static PlayerDetectorBlockEntity managed(IPayloadContext context, BlockPos pos) {
        // Reads the block entity from the sender's own level. Both packets call this from inside
        // enqueueWork, so it runs on the server thread.
        if (!(context.player() instanceof ServerPlayer player)
                || !(player.level().getBlockEntity(pos) instanceof PlayerDetectorBlockEntity detector)) {
            return null;
        }
        // Manage rights are checked before view rights, so a manager gets the detector back with
        // no refusal message.
        if (DetectorOwnership.mayManage(player, detector)) return detector;
        if (DetectorOwnership.mayView(player, detector)) {
            DetectorScreenSync.refresh(player, detector, false, "再開と名称変更には拠点操作または国庫管理の権限が必要です");
        }
        return null;
    }
}
