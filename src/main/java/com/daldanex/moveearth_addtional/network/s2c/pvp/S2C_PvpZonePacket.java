/*
 * Sends the contested zone's inclusive corners to PvpHardpointClientState.setZone. PvpMatchManager
 * sends INACTIVE instead when the map has no zone or when a player's part ends. On the server, a
 * player counts as inside when each coordinate is at least min and below max plus one.
 */
package com.daldanex.moveearth_addtional.network.s2c.pvp;

import com.daldanex.moveearth_addtional.client.pvp.PvpHardpointClientState;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The zone the teams fight for, by its inclusive corners; inactive outside a match. */
public record S2C_PvpZonePacket(boolean active, BlockPos min, BlockPos max) implements CustomPacketPayload {
    /**
     * Both corners are always written, even when active is false, so INACTIVE still needs non-null
     * positions.
     */
    public static final S2C_PvpZonePacket INACTIVE = new S2C_PvpZonePacket(false, BlockPos.ZERO, BlockPos.ZERO);
    public static final Type<S2C_PvpZonePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "pvp_zone"));
    public static final StreamCodec<FriendlyByteBuf, S2C_PvpZonePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeBoolean(packet.active);
                // writeBlockPos packs each position into a single long.
                buf.writeBlockPos(packet.min);
                buf.writeBlockPos(packet.max);
            },
            buf -> new S2C_PvpZonePacket(buf.readBoolean(), buf.readBlockPos(), buf.readBlockPos()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> PvpHardpointClientState.setZone(this));
    }
}
