/*
 * Returns the outcome of a hub request to the client: the echoed request id, a lang key and a
 * success flag. The whole record goes to ClientPacketHandler.handleS2ActionResult on the client
 * thread.
 */
package com.daldanex.moveearth_addtional.network.s2c.other;

import com.daldanex.moveearth_addtional.client.ClientPacketHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The outcome of a hub request: requestId echoes the request, messageKey is a lang key. */
public record S2C_S2ActionResultPacket(int requestId, String messageKey, boolean success) implements CustomPacketPayload {
    public static final Type<S2C_S2ActionResultPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "s2_action_result"));
    public static final StreamCodec<FriendlyByteBuf, S2C_S2ActionResultPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.requestId);
                // Both sides cap the key at 128 characters, and a longer key fails on write rather
                // than being shortened.
                buf.writeUtf(packet.messageKey, 128);
                buf.writeBoolean(packet.success);
            },
            buf -> new S2C_S2ActionResultPacket(buf.readVarInt(), buf.readUtf(128), buf.readBoolean()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        // The record is handed over whole, so the handler receives all three fields together.
        context.enqueueWork(() -> ClientPacketHandler.handleS2ActionResult(this));
    }
}
