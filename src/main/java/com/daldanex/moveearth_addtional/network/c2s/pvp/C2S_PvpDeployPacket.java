/*
 * Carries a client's deploy choice (a point id, a loadout id and a flag for deploying immediately)
 * to the server, which forwards it to the shared PvP match manager on the main server thread.
 * Validation of the point and loadout is left to the manager's requestDeploy.
 */
package com.daldanex.moveearth_addtional.network.c2s.pvp;

import com.daldanex.moveearth_addtional.pvp.PvpMatchManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2S_PvpDeployPacket(long pointId, String loadoutId, boolean now) implements CustomPacketPayload {

    public static final Type<C2S_PvpDeployPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "pvp_deploy_choice"));

    /**
     * Writer and reader must keep the same field order (long, string, boolean), or the fields
     * after the first mismatch decode as garbage.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_PvpDeployPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeLong(packet.pointId);
                // The 64-character cap applies on both write and read; a longer id fails encoding
                // rather than being truncated.
                buf.writeUtf(packet.loadoutId, 64);
                buf.writeBoolean(packet.now);
            },
            buf -> new C2S_PvpDeployPacket(buf.readLong(), buf.readUtf(64), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        // Deferred to the main thread because the match manager's state is touched by game logic
        // there.
        context.enqueueWork(() -> {
            // Packets from a context without a server player are dropped silently.
            if (context.player() instanceof ServerPlayer player) {
                PvpMatchManager.INSTANCE.requestDeploy(player, pointId, loadoutId, now);
            }
        });
    }
}
