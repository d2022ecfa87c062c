/*
 * Client request to enter or leave the PvP match, forwarded on the server thread to
 * PvpMatchManager.INSTANCE. The loadout id is only a wish: join replaces an id that is not stored
 * with the first stored loadout, and leave ignores it.
 */
package com.daldanex.moveearth_addtional.network.c2s.pvp;

import com.daldanex.moveearth_addtional.pvp.PvpMatchManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Joins a match with a loadout (join true), or leaves it (false). */
public record C2S_PvpActionPacket(boolean join, String loadoutId) implements CustomPacketPayload {
    public static final Type<C2S_PvpActionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "pvp_action"));
    public static final StreamCodec<FriendlyByteBuf, C2S_PvpActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeBoolean(packet.join);
                // The 64-character cap applies on both sides. loadoutId is always written, so the
                // sender must pass a non-null string even when leaving.
                buf.writeUtf(packet.loadoutId, 64);
            },
            buf -> new C2S_PvpActionPacket(buf.readBoolean(), buf.readUtf(64)));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            // join returns early for a player already in the match, and leave does the same for
            // one not in it, so a repeated click changes nothing.
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (join) PvpMatchManager.INSTANCE.join(player, loadoutId);
            else PvpMatchManager.INSTANCE.leave(player);
        });
    }
}
