/*
 * Carries a nation's profile (name, tag, owner, chunk and outpost counts, members, allies,
 * hostiles and wars) from server to client. The codec writes the fixed fields and then four
 * count-prefixed lists, and the reader must consume them in exactly that order. Lists are cut to
 * MAX_ENTRIES when written and rejected above it when read. On arrival, handle queues
 * ClientPacketHandler.handleNationProfile on the client's main thread.
 */
package com.daldanex.moveearth_addtional.network.s2c.nation;

import com.daldanex.moveearth_addtional.client.ClientPacketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record S2C_NationProfilePacket(UUID nationId, String name, String tag, String owner, int chunks, int outposts,
    boolean onlineShown, List<Member> members, List<Ref> allies, List<Ref> hostiles, List<War> wars)
    implements CustomPacketPayload {
  public static final CustomPacketPayload.Type<S2C_NationProfilePacket> TYPE =
      new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "nation_profile"));
  /**
   * Shared cap for all four lists: the writer truncates to it and the reader rejects anything
   * larger.
   */
  private static final int MAX_ENTRIES = 512;
  /**
   * String caps must match on both sides; writeUtf throws if a name exceeds 128 or a tag or owner
   * exceeds 32 characters.
   */
  public static final StreamCodec<FriendlyByteBuf, S2C_NationProfilePacket> STREAM_CODEC = StreamCodec.of(
      (buf, packet) -> {
        buf.writeUUID(packet.nationId);
        buf.writeUtf(packet.name, 128);
        buf.writeUtf(packet.tag, 32);
        buf.writeUtf(packet.owner, 32);
        buf.writeVarInt(packet.chunks);
        buf.writeVarInt(packet.outposts);
        buf.writeBoolean(packet.onlineShown);
        writeList(buf, packet.members, (b, m) -> {
          b.writeUtf(m.name, 32);
          b.writeBoolean(m.online);
        });
        // Allies and hostiles share the Ref layout: UUID, name up to 128 characters, tag up to 32.
        writeList(buf, packet.allies, S2C_NationProfilePacket::writeRef);
        writeList(buf, packet.hostiles, S2C_NationProfilePacket::writeRef);
        writeList(buf, packet.wars, (b, w) -> {
          b.writeUtf(w.opponentName, 128);
          b.writeUtf(w.opponentTag, 32);
          b.writeBoolean(w.attacking);
          b.writeBoolean(w.solo);
        });
      },
      buf -> new S2C_NationProfilePacket(buf.readUUID(), buf.readUtf(128), buf.readUtf(32), buf.readUtf(32), buf.readVarInt(),
          buf.readVarInt(), buf.readBoolean(), readList(buf, b -> new Member(b.readUtf(32), b.readBoolean())),
          readList(buf, S2C_NationProfilePacket::readRef), readList(buf, S2C_NationProfilePacket::readRef),
          readList(buf, b -> new War(b.readUtf(128), b.readUtf(32), b.readBoolean(), b.readBoolean()))));

  private static void writeRef(FriendlyByteBuf buf, Ref ref) {
    buf.writeUUID(ref.id);
    buf.writeUtf(ref.name, 128);
    buf.writeUtf(ref.tag, 32);
  }

  private static Ref readRef(FriendlyByteBuf buf) {
    return new Ref(buf.readUUID(), buf.readUtf(128), buf.readUtf(32));
  }

  private static <T> void writeList(FriendlyByteBuf buf, List<T> list, BiConsumer<FriendlyByteBuf, T> writer) {
    // Excess entries are dropped silently: 600 members sends count 512 and omits the last 88.
    int count = Math.min(list.size(), MAX_ENTRIES);
    buf.writeVarInt(count);
    for (int i = 0; i < count; i++) {
      writer.accept(buf, list.get(i));
    }
  }

  private static <T> List<T> readList(FriendlyByteBuf buf, Function<FriendlyByteBuf, T> reader) {
    int count = buf.readVarInt();
    // Guards against a bad or hostile count before allocating, so a negative value or one like
    // 100000 fails fast instead of sizing a huge list.
    if (count < 0 || count > MAX_ENTRIES) {
      throw new IllegalArgumentException("Invalid nation profile list size: " + count);
    }
    List<T> list = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      list.add(reader.apply(buf));
    }
    return list;
  }

  @Override
  public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }

  public void handle(IPayloadContext context) {
    // enqueueWork moves the update off the network thread so client state is touched on the main
    // thread.
    context.enqueueWork(() -> ClientPacketHandler.handleNationProfile(this));
  }

  public record Member(String name, boolean online) {
  }

  public record Ref(UUID id, String name, String tag) {
  }

  public record War(String opponentName, String opponentTag, boolean attacking, boolean solo) {
  }
}
