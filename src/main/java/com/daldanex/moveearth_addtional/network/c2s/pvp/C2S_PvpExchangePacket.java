/*
 * Lets a client spend PvP reward points on one exchange entry, identified by its enum ordinal. The
 * handler runs on the main thread, resolves the ordinal, refuses while the player is in an active
 * match, then asks the server-wide reward data to perform the exchange and reports failure or
 * success to the player as a system message.
 */
package com.daldanex.moveearth_addtional.network.c2s.pvp;

import com.daldanex.moveearth_addtional.pvp.PvpMatchManager;
import com.daldanex.moveearth_addtional.pvp.reward.PvpExchange;
import com.daldanex.moveearth_addtional.pvp.reward.PvpRewardData;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2S_PvpExchangePacket(int exchange) implements CustomPacketPayload {
    public static final Type<C2S_PvpExchangePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "pvp_exchange")
    );

    /**
     * The ordinal travels as a var-int, so small values such as 0 to 127 take one byte.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_PvpExchangePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeVarInt(packet.exchange),
            buf -> new C2S_PvpExchangePacket(buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The raw int comes from the client; if byOrdinal yields null for it the request ends
            // here with no message.
            PvpExchange chosen = PvpExchange.byOrdinal(exchange);
            if (chosen == null) return;
            // Checked before calling exchange, so a player in a match is never charged.
            if (PvpMatchManager.INSTANCE.isActive(player)) {
                player.sendSystemMessage(MoveEarthMessage.error("試合中はポイント交換できません。"));
                return;
            }
            // A false result from exchange is always reported as a shortage, quoting the chosen
            // entry's cost; no message distinguishes other causes.
            if (!PvpRewardData.get(player.server).exchange(player, chosen)) {
                player.sendSystemMessage(MoveEarthMessage.error(chosen.cost() + "ポイントが必要です。"));
                return;
            }
            // Success text is built from the entry's display name.
            player.sendSystemMessage(MoveEarthMessage.success(
                    chosen.displayName() + "と交換しました。"));
        });
    }
}
