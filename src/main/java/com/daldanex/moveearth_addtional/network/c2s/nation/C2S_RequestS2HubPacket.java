/*
 * Client request for the hub screen at a given tab; the server replies with a hub packet holding
 * the same tab and a snapshot of the nation data built for the sender.
 */
package com.daldanex.moveearth_addtional.network.c2s.nation;

import com.daldanex.moveearth_addtional.network.s2c.nation.S2C_S2HubPacket;
import com.daldanex.moveearth_addtional.s2.S2HubTab;
import com.daldanex.moveearth_addtional.s2.S2NationSnapshot;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Asks for a hub view; the server answers with the sender's nation, which opens the hub. */
public record C2S_RequestS2HubPacket(S2HubTab tab) implements CustomPacketPayload {
    public static final Type<C2S_RequestS2HubPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "s2_hub_request"));
    /**
     * The tab is sent as its ordinal, so the S2HubTab constants must be in the same order on
     * client and server.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_RequestS2HubPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeVarInt(packet.tab.ordinal()),
            buf -> new C2S_RequestS2HubPacket(S2HubTab.values()[buf.readVarInt()]));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        // This runs on the server thread, and a context without a server player sends nothing
        // back.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // The snapshot is built fresh for each request from the current nation data, so
                // each reply shows the state at the moment it was asked for.
                PacketDistributor.sendToPlayer(player, new S2C_S2HubPacket(tab,
                        S2NationSnapshot.of(NationSavedData.get(player.server), player.getUUID())));
            }
        });
    }
}
