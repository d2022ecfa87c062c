/*
 * Lets a client ask for one nation's profile by id. The server answers through
 * NationProfileService.send.
 */
package com.daldanex.moveearth_addtional.network.c2s.nation;

import com.daldanex.moveearth_addtional.s2.nation.NationProfileService;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2S_RequestNationProfilePacket(UUID nationId) implements CustomPacketPayload {
    public static final Type<C2S_RequestNationProfilePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "nation_profile_request"));
    /**
     * The wire form is a single UUID, so a bad id cannot be sent, only an unknown one.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_RequestNationProfilePacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> buf.writeUUID(packet.nationId), buf -> new C2S_RequestNationProfilePacket(buf.readUUID()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        // The work is queued onto the server thread. Senders that aren't a ServerPlayer are
        // ignored without any reply.
        context.enqueueWork(() -> { if (context.player() instanceof ServerPlayer player) NationProfileService.send(player, nationId); });
    }
}
