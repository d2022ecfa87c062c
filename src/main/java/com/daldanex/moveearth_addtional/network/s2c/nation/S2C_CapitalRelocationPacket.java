/*
 * Serializes a CapitalRelocationView for the client and hands the decoded view to
 * NationCapitalScreen.receive on the client thread. encode and decode must list the same fields in
 * the same order with the same types, because a mismatch shifts every later read. A fixed header
 * comes first: request id, revision, capital id, two tick counts, the allowed flag and a result
 * string. A counted list of cores follows, each with its position, radius, capital flag and
 * reason.
 */
package com.daldanex.moveearth_addtional.network.s2c.nation;

import com.daldanex.moveearth_addtional.client.NationCapitalScreen;
import com.daldanex.moveearth_addtional.s2.territory.CapitalRelocationView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The server's answer to a capital relocation request: the view the capital screen shows. */
public record S2C_CapitalRelocationPacket(CapitalRelocationView view) implements CustomPacketPayload {
    /** Room for a dimension id or a lang key. */
    private static final int MAX_TEXT = 256;

    public static final Type<S2C_CapitalRelocationPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "capital_relocation"));

    public static final StreamCodec<FriendlyByteBuf, S2C_CapitalRelocationPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> encode(buf, packet.view),
            buf -> new S2C_CapitalRelocationPacket(decode(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> NationCapitalScreen.receive(view));
    }

    private static void encode(FriendlyByteBuf buf, CapitalRelocationView view) {
        // The request id, counts, tick values and coordinates use VarInt or VarLong, which stay
        // short for small values. revision is always a fixed eight-byte long.
        buf.writeVarInt(view.requestId());
        buf.writeLong(view.revision());
        buf.writeUUID(view.capitalId());
        buf.writeVarLong(view.remainingTicks());
        buf.writeVarLong(view.cooldownTicks());
        buf.writeBoolean(view.allowed());
        buf.writeUtf(view.result(), MAX_TEXT);
        // The size goes first so decode knows how many cores to read.
        buf.writeVarInt(view.cores().size());
        for (CapitalRelocationView.Core core : view.cores()) {
            buf.writeUUID(core.id());
            buf.writeUtf(core.dimension(), MAX_TEXT);
            buf.writeVarInt(core.x());
            buf.writeVarInt(core.y());
            buf.writeVarInt(core.z());
            buf.writeVarInt(core.radius());
            buf.writeBoolean(core.capital());
            buf.writeUtf(core.reason(), MAX_TEXT);
        }
    }

    /** A list longer than the service ever sends is refused before anything is read into it. */
    private static CapitalRelocationView decode(FriendlyByteBuf buf) {
        int requestId = buf.readVarInt();
        long revision = buf.readLong();
        UUID capitalId = buf.readUUID();
        long remaining = buf.readVarLong();
        long cooldown = buf.readVarLong();
        boolean allowed = buf.readBoolean();
        String result = buf.readUtf(MAX_TEXT);
        int count = buf.readVarInt();
        // The check runs before new ArrayList<>(count), so a huge count cannot reserve memory. A
        // negative count passes here and is then refused by the ArrayList constructor with
        // IllegalArgumentException.
        if (count > CapitalRelocationView.MAX_CORES) {
            throw new IllegalStateException("Too many cores: " + count);
        }
        List<CapitalRelocationView.Core> cores = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, so this constructor call reads id,
            // dimension, x, y, z, radius, capital and reason in the order encode wrote them.
            cores.add(new CapitalRelocationView.Core(buf.readUUID(), buf.readUtf(MAX_TEXT), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readUtf(MAX_TEXT)));
        }
        return new CapitalRelocationView(requestId, revision, capitalId, remaining, cooldown, allowed, result, cores);
    }
}
