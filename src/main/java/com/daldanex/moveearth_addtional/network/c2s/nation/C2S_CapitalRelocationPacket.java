/*
 * A client request to preview or commit moving a nation's capital, answered with an
 * S2C_CapitalRelocationPacket. The handler runs on the server thread. A relocation is performed
 * only when commit is set; a reply view is built and sent in both cases.
 */
package com.daldanex.moveearth_addtional.network.c2s.nation;

import com.daldanex.moveearth_addtional.network.s2c.nation.S2C_CapitalRelocationPacket;
import com.daldanex.moveearth_addtional.s2.territory.CapitalRelocationPolicy;
import com.daldanex.moveearth_addtional.s2.territory.CapitalRelocationService;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public record C2S_CapitalRelocationPacket(
        int requestId,
        long revision,
        boolean commit,
        UUID capitalId,
        UUID targetId
) implements CustomPacketPayload {
    public static final Type<C2S_CapitalRelocationPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "capital_relocation_request"));
    /**
     * The writer and reader must keep the same field order: varint requestId, long revision,
     * boolean commit, capitalId, then targetId. Reordering either side corrupts every later field.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_CapitalRelocationPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.requestId);
                buf.writeLong(packet.revision);
                buf.writeBoolean(packet.commit);
                buf.writeUUID(packet.capitalId);
                buf.writeUUID(packet.targetId);
            },
            buf -> new C2S_CapitalRelocationPacket(
                    buf.readVarInt(),
                    buf.readLong(),
                    buf.readBoolean(),
                    buf.readUUID(),
                    buf.readUUID()
            )
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            // The request is dropped with no reply if the sender isn't a ServerPlayer, or if their
            // connection has not registered the reply channel, since the S2C packet could not be
            // delivered.
            if (!(context.player() instanceof ServerPlayer player) || !NetworkRegistry.hasChannel(player.connection, S2C_CapitalRelocationPacket.TYPE.id())) return;
            // Without commit, nothing is relocated and a null result reaches the view. With
            // commit, the client's revision is handed to CapitalRelocationService.relocate
            // together with both ids.
            CapitalRelocationPolicy.Result result = commit
                    ? CapitalRelocationService.relocate(player, revision, capitalId, targetId)
                    : null;
            // requestId is passed back into the view, so the client can match this reply to its
            // request.
            PacketDistributor.sendToPlayer(player, new S2C_CapitalRelocationPacket(CapitalRelocationService.view(player, requestId, result)));
        });
    }
}
