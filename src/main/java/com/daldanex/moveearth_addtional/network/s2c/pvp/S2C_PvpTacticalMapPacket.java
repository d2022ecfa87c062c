/*
 * Ships a tactical map's grid geometry and compressed cell data to the client. of() copies the
 * header values and the compressed byte array from a PvpTacticalMap. The codec writes the header
 * and then a length-prefixed byte array, which decode reads back in the same order. Because the
 * record holds a byte array, its generated equals and hashCode compare that array by reference,
 * not by contents.
 */
package com.daldanex.moveearth_addtional.network.s2c.pvp;

import com.daldanex.moveearth_addtional.client.ClientPacketHandler;
import com.daldanex.moveearth_addtional.pvp.deploy.PvpTacticalMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Ships a compressed {@link PvpTacticalMap} to the client. */
public record S2C_PvpTacticalMapPacket(
		String mapId,
		long version,
		int originX,
		int originZ,
		int cellSize,
		int width,
		int depth,
		int baseY,
		byte[] data
) implements CustomPacketPayload {

	/**
	 * 512 × 1024 = 524,288 bytes is the largest array decode accepts. encode does not check it, so
	 * compressed maps must stay within this size.
	 */
	private static final int MAX_DATA = 512 * 1024;

	public static final Type<S2C_PvpTacticalMapPacket> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "pvp_tactical_map"));

	public static final StreamCodec<FriendlyByteBuf, S2C_PvpTacticalMapPacket> STREAM_CODEC = StreamCodec.of(
			(buf, packet) -> encode(buf, packet),
			buf -> decode(buf));

	/**
	 * Passes map.compressed() straight through as the payload, without recompressing it.
	 */
	public static S2C_PvpTacticalMapPacket of(PvpTacticalMap map) {
		return new S2C_PvpTacticalMapPacket(map.mapId(), map.version(), map.originX(), map.originZ(),
				map.cellSize(), map.width(), map.depth(), map.baseY(), map.compressed());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public void handle(IPayloadContext context) {
		context.enqueueWork(() -> ClientPacketHandler.handlePvpTacticalMap(this));
	}

	private static S2C_PvpTacticalMapPacket decode(FriendlyByteBuf buf) {
		// The origin and baseY use fixed four-byte ints, which cost the same for negative
		// coordinates. cellSize, width and depth use varints. The read order must stay identical
		// to encode.
		return new S2C_PvpTacticalMapPacket(buf.readUtf(64), buf.readLong(),
				buf.readInt(), buf.readInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
				buf.readInt(), buf.readByteArray(MAX_DATA));
	}

	private static void encode(FriendlyByteBuf buf, S2C_PvpTacticalMapPacket packet) {
		buf.writeUtf(packet.mapId, 64);
		buf.writeLong(packet.version);
		buf.writeInt(packet.originX);
		buf.writeInt(packet.originZ);
		buf.writeVarInt(packet.cellSize);
		buf.writeVarInt(packet.width);
		buf.writeVarInt(packet.depth);
		buf.writeInt(packet.baseY);
		// writeByteArray prefixes the array with its length, which readByteArray checks against
		// MAX_DATA on the client.
		buf.writeByteArray(packet.data);
	}
}
