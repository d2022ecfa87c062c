/*
 * Carries one detector block's state from server to client, along with the result of the last
 * request (success flag and message) and its upkeep terms. The codec writes the record fields in
 * declaration order, and decode reads them back in the same order and with the same widths, so a
 * field added to one side must be added to the other at the same position. On receipt, handle
 * moves the work to the client's main thread before passing the packet to ClientPacketHandler.
 */
package com.daldanex.moveearth_addtional.network.s2c.other;

import com.daldanex.moveearth_addtional.client.ClientPacketHandler;
import com.daldanex.moveearth_addtional.detector.DetectorNamePolicy;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2C_DetectorStatePacket(BlockPos pos, boolean open, String name, String owner, boolean nationOwned,
		boolean canManage, boolean active, long nextPaymentTime, long placedTime, long balance,
		boolean success, String message, long upkeepCost, int upkeepCycleHours) implements CustomPacketPayload {
	/**
	 * Length limits for the owner and message strings, used by both encode and decode. writeUtf
	 * refuses to encode a longer string rather than truncating it, so callers must keep values
	 * within these caps.
	 */
	public static final int MAX_OWNER_LENGTH = 64;
	public static final int MAX_MESSAGE_LENGTH = 160;

	public static final Type<S2C_DetectorStatePacket> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "detector_state"));

	public static final StreamCodec<FriendlyByteBuf, S2C_DetectorStatePacket> STREAM_CODEC = StreamCodec.of(
			(buf, packet) -> encode(buf, packet),
			buf -> decode(buf));

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public void handle(IPayloadContext context) {
		// Payload handlers run off the main thread, so enqueueWork defers the client-side update
		// to the main game thread.
		context.enqueueWork(() -> ClientPacketHandler.handleDetectorState(this));
	}

	private static S2C_DetectorStatePacket decode(FriendlyByteBuf buf) {
		return new S2C_DetectorStatePacket(
				buf.readBlockPos(),
				buf.readBoolean(),
				buf.readUtf(DetectorNamePolicy.MAX_LENGTH),
				buf.readUtf(MAX_OWNER_LENGTH),
				buf.readBoolean(),
				buf.readBoolean(),
				buf.readBoolean(),
				buf.readLong(),
				buf.readLong(),
				buf.readLong(),
				buf.readBoolean(),
				buf.readUtf(MAX_MESSAGE_LENGTH),
				buf.readVarLong(),
				buf.readVarInt());
	}

	private static void encode(FriendlyByteBuf buf, S2C_DetectorStatePacket packet) {
		buf.writeBlockPos(packet.pos);
		buf.writeBoolean(packet.open);
		// The name cap comes from DetectorNamePolicy, so the wire limit follows whatever naming
		// rule the detector enforces.
		buf.writeUtf(packet.name, DetectorNamePolicy.MAX_LENGTH);
		buf.writeUtf(packet.owner, MAX_OWNER_LENGTH);
		buf.writeBoolean(packet.nationOwned);
		buf.writeBoolean(packet.canManage);
		buf.writeBoolean(packet.active);
		buf.writeLong(packet.nextPaymentTime);
		buf.writeLong(packet.placedTime);
		buf.writeLong(packet.balance);
		buf.writeBoolean(packet.success);
		buf.writeUtf(packet.message, MAX_MESSAGE_LENGTH);
		// Clamping keeps the upkeep values sensible on the client: a cost of -5 is sent as 0, and
		// a cycle of 0 hours is sent as 1. A zero cycle never reaches the client.
		buf.writeVarLong(Math.max(0L, packet.upkeepCost));
		buf.writeVarInt(Math.max(1, packet.upkeepCycleHours));
	}
}
