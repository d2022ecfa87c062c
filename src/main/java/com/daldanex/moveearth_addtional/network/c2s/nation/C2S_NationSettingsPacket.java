/*
 * Carries a nation change request from client to server and applies it on the server thread. The
 * codec writes the fields in a fixed order, with name capped at 32 characters and tag at 16, and
 * reads them back in that same order. handle checks that the sender owns a nation, that the
 * client's revision matches the current one and that the target is another member. It then
 * transfers ownership and replies with a result key built on RESULT.
 */
package com.daldanex.moveearth_addtional.network.c2s.nation;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.network.s2c.other.S2C_S2ActionResultPacket;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A change to the sender's nation, asked on the nation data's revision the client last saw. name and
 * tag carry text for the actions that take it; a transfer leaves them empty.
 */
public record C2S_NationSettingsPacket(int requestId, long revision, Action action, String name, String tag,
                                       UUID member) implements CustomPacketPayload {
    /**
     * Each action is sent as its ordinal, so reordering or inserting constants changes what a
     * given number means to the other side.
     */
    public enum Action {TRANSFER_OWNER}

    private static final String RESULT = "screen.moveearth_addtional.nation.settings.result.";

    public static final Type<C2S_NationSettingsPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "nation_settings"));
    public static final StreamCodec<FriendlyByteBuf, C2S_NationSettingsPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.requestId);
                buf.writeLong(packet.revision);
                buf.writeVarInt(packet.action.ordinal());
                buf.writeUtf(packet.name, 32);
                buf.writeUtf(packet.tag, 16);
                // member is always written, so every request needs a non-null UUID here, even one
                // that names no target.
                buf.writeUUID(packet.member);
            },
            buf -> new C2S_NationSettingsPacket(buf.readVarInt(), buf.readLong(), Action.values()[buf.readVarInt()],
                    buf.readUtf(32), buf.readUtf(16), buf.readUUID()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        // The work is queued onto the server thread so that NationSavedData is read and changed
        // there rather than on the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            NationSavedData nations = NationSavedData.get(player.server);
            NationSavedData.Nation nation = nations.nationFor(player.getUUID()).orElse(null);
            String result;
            // A sender with no nation and a member who is not the owner both get the same
            // owner_only result.
            if (nation == null || !nation.ownerId().equals(player.getUUID())) result = "owner_only";
            // Checked before the target, so a member list that changed since the snapshot is refused as stale.
            else if (revision != nations.revision()) result = "stale";
            else if (member.equals(player.getUUID()) || !nation.members().containsKey(member)) result = "not_member";
            else {
                nations.transferOwner(nation.id(), member);
                Moveearth_addtional.LOGGER.info("{} handed nation {} to {}", player.getScoreboardName(), nation.name(),
                        nation.members().get(member).lastKnownName());
                result = "transferred";
            }
            // The reply key is RESULT plus the outcome, for example the prefix followed by stale,
            // and the success flag is true only for transferred.
            PacketDistributor.sendToPlayer(player, new S2C_S2ActionResultPacket(requestId, RESULT + result,
                    result.equals("transferred")));
        });
    }
}
