/*
 * Sends the client a list of allied players, each with a name, block X and Z coordinates, and a
 * yaw. The encoding is a varint count followed by the entries in a fixed order. Decode rejects
 * counts outside 0–128 before allocating the list, so senders must keep the list within that size,
 * because encode writes the full size unchecked.
 */
package com.daldanex.moveearth_addtional.network.s2c.pvp;

import com.daldanex.moveearth_addtional.client.ClientPacketHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2C_PvpAllyPositionsPacket(List<Ally> allies) implements CustomPacketPayload {
	private static final int MAX_ALLIES = 128;

	public static final Type<S2C_PvpAllyPositionsPacket> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "pvp_ally_positions"));

	public static final StreamCodec<FriendlyByteBuf, S2C_PvpAllyPositionsPacket> STREAM_CODEC = StreamCodec.of(
			(buf, packet) -> encode(buf, packet),
			buf -> decode(buf));

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public void handle(IPayloadContext context) {
		context.enqueueWork(() -> ClientPacketHandler.handlePvpAllyPositions(this));
	}

	private static S2C_PvpAllyPositionsPacket decode(FriendlyByteBuf buf) {
		// The count is validated before it is used as the ArrayList capacity, so a corrupt prefix
		// cannot trigger a huge allocation.
		int count = buf.readVarInt();
		if (count < 0 || count > MAX_ALLIES)
			throw new IllegalArgumentException("Invalid ally count: " + count);
		List<Ally> allies = new ArrayList<>(count);
		for (int i = 0; i < count; i++)
			allies.add(new Ally(buf.readUtf(16), buf.readInt(), buf.readInt(), buf.readFloat()));
		return new S2C_PvpAllyPositionsPacket(allies);
	}

	private static void encode(FriendlyByteBuf buf, S2C_PvpAllyPositionsPacket packet) {
		buf.writeVarInt(packet.allies.size());
		for (Ally ally : packet.allies) {
			buf.writeUtf(ally.name, 16);
			buf.writeInt(ally.x);
			buf.writeInt(ally.z);
			buf.writeFloat(ally.yaw);
		}
	}


	/**
	 * One ally marker, holding only horizontal block coordinates (no Y) and a facing yaw.
	 */
	public record Ally(String name, int x, int z, float yaw) {}
}
