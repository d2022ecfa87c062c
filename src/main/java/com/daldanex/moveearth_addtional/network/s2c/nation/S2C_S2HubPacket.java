/*
 * Sends the hub's selected tab and an optional nation snapshot to the client, where
 * ClientPacketHandler.handleS2Hub receives them on the client thread. The tab travels as its enum
 * ordinal, so server and client must share the order of S2HubTab's constants. A boolean before the
 * snapshot marks whether one follows. The snapshot is a header of id, names and revision, plus a
 * counted list of members.
 */
package com.daldanex.moveearth_addtional.network.s2c.nation;

import com.daldanex.moveearth_addtional.client.ClientPacketHandler;
import com.daldanex.moveearth_addtional.s2.S2HubTab;
import com.daldanex.moveearth_addtional.s2.S2NationSnapshot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The answer to C2S_RequestS2HubPacket: the tab asked for and the player's nation, null for a player
 * with no nation. The reader takes the fields in the writer's order.
 */
public record S2C_S2HubPacket(S2HubTab tab, S2NationSnapshot snapshot) implements CustomPacketPayload {
    private static final int MAX_NAME = 128;

    public static final Type<S2C_S2HubPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "s2_hub"));
    public static final StreamCodec<FriendlyByteBuf, S2C_S2HubPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                // Reordering or inserting S2HubTab constants changes what each number means. An
                // ordinal outside the client's values() throws ArrayIndexOutOfBoundsException on
                // decode.
                buf.writeVarInt(packet.tab.ordinal());
                // The presence flag is what lets a null snapshot round-trip: false is written with
                // nothing after it and is read back as null.
                buf.writeBoolean(packet.snapshot != null);
                if (packet.snapshot != null) encode(buf, packet.snapshot);
            },
            buf -> new S2C_S2HubPacket(S2HubTab.values()[buf.readVarInt()], buf.readBoolean() ? decode(buf) : null));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> ClientPacketHandler.handleS2Hub(this));
    }

    private static void encode(FriendlyByteBuf buf, S2NationSnapshot snapshot) {
        buf.writeUUID(snapshot.nationId());
        buf.writeUtf(snapshot.name(), MAX_NAME);
        buf.writeUtf(snapshot.ownerName(), MAX_NAME);
        buf.writeLong(snapshot.revision());
        buf.writeVarInt(snapshot.members().size());
        for (S2NationSnapshot.MemberView member : snapshot.members()) {
            buf.writeUUID(member.id());
            buf.writeUtf(member.name(), MAX_NAME);
            buf.writeUtf(member.roleId(), MAX_NAME);
            buf.writeUtf(member.roleName(), MAX_NAME);
        }
    }

    private static S2NationSnapshot decode(FriendlyByteBuf buf) {
        var nationId = buf.readUUID();
        String name = buf.readUtf(MAX_NAME);
        String ownerName = buf.readUtf(MAX_NAME);
        long revision = buf.readLong();
        int count = buf.readVarInt();
        // The list starts at default capacity and grows as members are read, one UUID and three
        // strings each.
        List<S2NationSnapshot.MemberView> members = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Arguments are read left to right: id, name, roleId, roleName, the order encode wrote
            // them.
            members.add(new S2NationSnapshot.MemberView(buf.readUUID(), buf.readUtf(MAX_NAME), buf.readUtf(MAX_NAME), buf.readUtf(MAX_NAME)));
        }
        return new S2NationSnapshot(nationId, name, ownerName, revision, members);
    }
}
