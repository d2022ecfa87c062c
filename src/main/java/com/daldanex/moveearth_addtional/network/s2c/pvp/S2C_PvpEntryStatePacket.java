/*
 * Tells a client, as one boolean, whether any playable PvP map exists, and stores it with
 * PvpClientState.setHosting on the client thread. PvpMatchManager sends it at login and to every
 * online player whenever a tactical map finishes building.
 */
package com.daldanex.moveearth_addtional.network.s2c.pvp;

import com.daldanex.moveearth_addtional.client.pvp.PvpClientState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Whether the server hosts PvP: a playable map exists. */
public record S2C_PvpEntryStatePacket(boolean hosting) implements CustomPacketPayload {
    public static final Type<S2C_PvpEntryStatePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "pvp_entry_state"));
    public static final StreamCodec<FriendlyByteBuf, S2C_PvpEntryStatePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeBoolean(packet.hosting),
            buf -> new S2C_PvpEntryStatePacket(buf.readBoolean()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        // The write to client state waits until the client thread runs the queued work, so it
        // never happens on the network thread.
        context.enqueueWork(() -> PvpClientState.setHosting(hosting));
    }
}
