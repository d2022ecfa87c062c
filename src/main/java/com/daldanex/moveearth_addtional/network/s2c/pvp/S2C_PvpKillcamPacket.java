/*
 * Sent when a deployed player dies, and starts the killcam through PvpClientState.startKillcam. As
 * PvpMatchManager.onDeath builds it, x, y and z are the killer's eye position when hasKiller is
 * true. Otherwise they are the victim's own eye position.
 */
package com.daldanex.moveearth_addtional.network.s2c.pvp;

import com.daldanex.moveearth_addtional.client.pvp.PvpClientState;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The receiver died: by whom, if anyone, and where the killer's eyes were. */
public record S2C_PvpKillcamPacket(boolean hasKiller, UUID killerId, double x, double y, double z) implements CustomPacketPayload {
    public static final Type<S2C_PvpKillcamPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "pvp_killcam"));
    public static final StreamCodec<FriendlyByteBuf, S2C_PvpKillcamPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeBoolean(packet.hasKiller);
                // killerId is written even when hasKiller is false, so it must never be null.
                // onDeath always supplies a UUID.
                buf.writeUUID(packet.killerId);
                // The position is sent as full doubles rather than block coordinates, so the
                // camera can aim at the exact eye point.
                buf.writeDouble(packet.x);
                buf.writeDouble(packet.y);
                buf.writeDouble(packet.z);
            },
            buf -> new S2C_PvpKillcamPacket(buf.readBoolean(), buf.readUUID(), buf.readDouble(), buf.readDouble(), buf.readDouble()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> PvpClientState.startKillcam(this));
    }
}
