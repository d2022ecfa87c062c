/*
 * Encodes the deployment-screen state as fixed header fields, a count-prefixed list of points, the
 * chosen point and loadout, and then the death and killer markers. Every field is written even
 * when open is false or a marker flag is unset, so the decoder always reads the same layout.
 * closed() produces that close message with empty strings, zeros and NO_POINT. On send, the point
 * list is cut to MAX_POINTS; on receipt, a count above it is rejected. handle passes the packet to
 * ClientPacketHandler on the main thread.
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

/**
 * Open/close signal for the PvP deployment screen. {@code open == false} closes the screen;
 * {@code open == true} carries the map's selectable points, the current selection, the picked
 * loadout, and optional death / killer marker positions.
 */
public record S2C_PvpDeployPacket(
		boolean open,
		String mapId,
		String mapName,
		boolean first,
		int autoTicks,
		int team,
		List<Point> points,
		long chosenPoint,
		String loadoutId,
		boolean hasDeath,
		int deathX,
		int deathZ,
		boolean hasKiller,
		int killerX,
		int killerZ
) implements CustomPacketPayload {

	/** Sentinel for "no point chosen yet". */
	public static final long NO_POINT = Long.MIN_VALUE;
	/**
	 * Limit shared by both directions: encode truncates to it and decode throws above it, so a
	 * well-formed packet never fails the decode check.
	 */
	public static final int MAX_POINTS = 64;

	public static final Type<S2C_PvpDeployPacket> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "pvp_deploy"));

	public static final StreamCodec<FriendlyByteBuf, S2C_PvpDeployPacket> STREAM_CODEC = StreamCodec.of(
			(buf, packet) -> encode(buf, packet),
			buf -> decode(buf));

	/**
	 * Fills every field with a neutral value so encode can write the full layout without null
	 * strings. List.of() gives a zero count.
	 */
	public static S2C_PvpDeployPacket closed() {
		return new S2C_PvpDeployPacket(false, "", "", false, 0, 0, List.of(), NO_POINT, "",
				false, 0, 0, false, 0, 0);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public void handle(IPayloadContext context) {
		context.enqueueWork(() -> ClientPacketHandler.handlePvpDeploy(this));
	}

	private static S2C_PvpDeployPacket decode(FriendlyByteBuf buf) {
		boolean open = buf.readBoolean();
		String mapId = buf.readUtf(64);
		String mapName = buf.readUtf(128);
		boolean first = buf.readBoolean();
		int autoTicks = buf.readVarInt();
		int team = buf.readVarInt();
		int count = buf.readVarInt();
		// Checked before ArrayList allocation so a bad count cannot force a large buffer.
		if (count < 0 || count > MAX_POINTS)
			throw new IllegalArgumentException("Invalid deploy point count: " + count);

		List<Point> points = new ArrayList<>(count);
		for (int i = 0; i < count; i++)
			points.add(new Point(buf.readLong(), buf.readUtf(96), buf.readInt(),
					buf.readInt(), buf.readInt(), buf.readBoolean()));

		long chosenPoint = buf.readLong();
		String loadoutId = buf.readUtf(64);
		boolean hasDeath = buf.readBoolean();
		int deathX = buf.readInt();
		int deathZ = buf.readInt();
		boolean hasKiller = buf.readBoolean();
		int killerX = buf.readInt();
		int killerZ = buf.readInt();
		return new S2C_PvpDeployPacket(open, mapId, mapName, first, autoTicks, team, points,
				chosenPoint, loadoutId, hasDeath, deathX, deathZ, hasKiller, killerX, killerZ);
	}

	private static void encode(FriendlyByteBuf buf, S2C_PvpDeployPacket packet) {
		buf.writeBoolean(packet.open);
		buf.writeUtf(packet.mapId, 64);
		buf.writeUtf(packet.mapName, 128);
		buf.writeBoolean(packet.first);
		buf.writeVarInt(packet.autoTicks);
		buf.writeVarInt(packet.team);
		// With 70 points, count becomes 64 and subList(0, 64) writes only the first 64, so the
		// written count always matches the entries that follow.
		int count = Math.min(packet.points.size(), MAX_POINTS);
		buf.writeVarInt(count);
		for (Point point : packet.points.subList(0, count)) {
			buf.writeLong(point.id);
			buf.writeUtf(point.name, 96);
			buf.writeInt(point.x);
			buf.writeInt(point.y);
			buf.writeInt(point.z);
			buf.writeBoolean(point.danger);
		}
		// Written as a raw eight-byte long, so the NO_POINT sentinel (Long.MIN_VALUE) round-trips
		// unchanged.
		buf.writeLong(packet.chosenPoint);
		buf.writeUtf(packet.loadoutId, 64);
		// The coordinates are written regardless of hasDeath and hasKiller; the flags alone tell
		// the client whether to use them.
		buf.writeBoolean(packet.hasDeath);
		buf.writeInt(packet.deathX);
		buf.writeInt(packet.deathZ);
		buf.writeBoolean(packet.hasKiller);
		buf.writeInt(packet.killerX);
		buf.writeInt(packet.killerZ);
	}

	/**
	 * One selectable deploy point, with a full 3D block position and a danger flag.
	 */
	public record Point(long id, String name, int x, int y, int z, boolean danger) {
	}
}
