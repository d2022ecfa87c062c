/*
 * Carries the match's red and blue scores and the ticks left to the client HUD through
 * PvpClientState.setHud. PvpMatchManager sends a fresh one every second and when the deploy screen
 * opens. It sends INACTIVE when a player's part in the match ends.
 */
package com.daldanex.moveearth_addtional.network.s2c.pvp;

import com.daldanex.moveearth_addtional.client.pvp.PvpClientState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The match's scores and time left; inactive outside a match. */
public record S2C_PvpHudPacket(boolean active, int red, int blue, int ticksLeft) implements CustomPacketPayload {
    /**
     * Every field is zeroed, and one shared instance serves all senders because a record never
     * changes.
     */
    public static final S2C_PvpHudPacket INACTIVE = new S2C_PvpHudPacket(false, 0, 0, 0);
    public static final Type<S2C_PvpHudPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "pvp_hud"));
    public static final StreamCodec<FriendlyByteBuf, S2C_PvpHudPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeBoolean(packet.active);
                // VarInt keeps small scores to one byte. ticksLeft starts at 12000 for a full
                // match, which fits in two bytes.
                buf.writeVarInt(packet.red);
                buf.writeVarInt(packet.blue);
                buf.writeVarInt(packet.ticksLeft);
            },
            buf -> new S2C_PvpHudPacket(buf.readBoolean(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> PvpClientState.setHud(this));
    }
}
