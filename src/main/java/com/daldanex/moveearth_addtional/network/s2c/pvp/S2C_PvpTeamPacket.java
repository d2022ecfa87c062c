/*
 * Gives a client its team number and the UUIDs of that team's players. When the player leaves, it
 * carries active false with an empty list instead. The team travels as the PvpTeam ordinal that
 * PvpMatchManager assigns. The members form a counted UUID list that the decoder bounds by
 * MAX_MEMBERS, and PvpClientState.setTeam applies the packet on the client thread.
 */
package com.daldanex.moveearth_addtional.network.s2c.pvp;

import com.daldanex.moveearth_addtional.client.pvp.PvpClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The receiver's side in the match (active false outside one): its team and the team's players. */
public record S2C_PvpTeamPacket(boolean active, int team, List<UUID> members) implements CustomPacketPayload {
    private static final int MAX_MEMBERS = 128;

    public static final Type<S2C_PvpTeamPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "pvp_team"));
    public static final StreamCodec<FriendlyByteBuf, S2C_PvpTeamPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeBoolean(packet.active);
                buf.writeVarInt(packet.team);
                buf.writeVarInt(packet.members.size());
                // The list includes the receiver, because sendTeams builds it from every player on
                // that team.
                packet.members.forEach(buf::writeUUID);
            },
            buf -> {
                boolean active = buf.readBoolean();
                int team = buf.readVarInt();
                int count = buf.readVarInt();
                // The count is checked before the ArrayList is sized, so a bad count cannot
                // reserve memory, and negative values are refused here too.
                if (count < 0 || count > MAX_MEMBERS) throw new IllegalArgumentException("Invalid team size: " + count);
                List<UUID> members = new ArrayList<>(count);
                for (int i = 0; i < count; i++) members.add(buf.readUUID());
                return new S2C_PvpTeamPacket(active, team, members);
            });

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> PvpClientState.setTeam(this));
    }
}
