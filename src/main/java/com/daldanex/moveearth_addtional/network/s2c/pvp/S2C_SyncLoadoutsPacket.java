/*
 * Sends the full list of stored PvP loadouts to PvpClientState.setLoadouts, each as id, color,
 * display name and weapon summary. PvpMatchManager sends it every time a player's deploy screen
 * opens. The decoder refuses counts outside 0 to MAX_LOADOUTS before sizing the list.
 */
package com.daldanex.moveearth_addtional.network.s2c.pvp;

import com.daldanex.moveearth_addtional.client.pvp.PvpClientState;
import com.daldanex.moveearth_addtional.pvp.loadout.PvpLoadoutDefinition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The loadouts a player may deploy with. */
public record S2C_SyncLoadoutsPacket(List<PvpLoadoutDefinition> loadouts) implements CustomPacketPayload {
    private static final int MAX_LOADOUTS = 64;

    public static final Type<S2C_SyncLoadoutsPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "pvp_loadouts"));
    public static final StreamCodec<FriendlyByteBuf, S2C_SyncLoadoutsPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.loadouts.size());
                for (PvpLoadoutDefinition loadout : packet.loadouts) {
                    // Each string has its own cap (64, 64 and 256), and the reader uses the same
                    // caps in the same order. A longer string fails to encode.
                    buf.writeUtf(loadout.id(), 64);
                    // color is a fixed four-byte int, so any 32-bit value, including one with the
                    // sign bit set, round-trips exactly.
                    buf.writeInt(loadout.color());
                    buf.writeUtf(loadout.displayName(), 64);
                    buf.writeUtf(loadout.weaponSummary(), 256);
                }
            },
            buf -> {
                int count = buf.readVarInt();
                if (count < 0 || count > MAX_LOADOUTS) throw new IllegalArgumentException("Invalid loadout count: " + count);
                List<PvpLoadoutDefinition> loadouts = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    // Arguments are read left to right: id, color, displayName, weaponSummary.
                    loadouts.add(new PvpLoadoutDefinition(buf.readUtf(64), buf.readInt(), buf.readUtf(64), buf.readUtf(256)));
                }
                return new S2C_SyncLoadoutsPacket(loadouts);
            });

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> PvpClientState.setLoadouts(loadouts));
    }
}
