/*
 * A client-to-server payload reporting wiki use. It is encoded as a boolean plus three
 * length-capped strings. On the server, handle queues its work, then for a ServerPlayer it fires
 * an advancement criterion, a hidden-advancement hook and an analytics event when opened is true.
 * It separately logs a page-view event when the page string returned by WikiUsagePolicy.page is
 * non-empty.
 */
package com.daldanex.moveearth_addtional.network.c2s.other;

import com.daldanex.moveearth_addtional.advancement.ModCriteria;
import com.daldanex.moveearth_addtional.analytics.event.GameEventType;
import com.daldanex.moveearth_addtional.analytics.event.GameEvents;
import com.daldanex.moveearth_addtional.s2.presence.HiddenAdvancementService;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record C2S_WikiOpenedPacket(boolean opened, String source, String item,
                                   String page) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2S_WikiOpenedPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "wiki_opened"));

    /**
     * Writer and reader must keep the same field order and the same caps (16, 128, 128), since a
     * string over its cap makes writeUtf or readUtf throw.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_WikiOpenedPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeBoolean(packet.opened);
                buf.writeUtf(packet.source, 16);
                buf.writeUtf(packet.item, 128);
                buf.writeUtf(packet.page, 128);
            },
            buf -> new C2S_WikiOpenedPacket(
                    buf.readBoolean(),
                    buf.readUtf(16),
                    buf.readUtf(128),
                    buf.readUtf(128)
            ));

    /**
     * Null strings become empty here, so the codec never writes null.
     */
    public C2S_WikiOpenedPacket {
        source = source == null ? "" : source;
        item = item == null ? "" : item;
        page = page == null ? "" : page;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        // enqueueWork moves the body off the network thread onto the main server thread, where
        // player state may be touched.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                String safePage = WikiUsagePolicy.page(page);
                if (opened) {
                    ModCriteria.trigger(player, "wiki_opened");
                    HiddenAdvancementService.wikiOpened(player);
                    GameEvents.player(GameEventType.WIKI_OPENED, player, 1L,
                            WikiUsagePolicy.openedDetail(source, item));
                }
                // This check is independent of opened, so a packet with opened false can still
                // record a page view.
                if (!safePage.isEmpty()) {
                    GameEvents.player(GameEventType.WIKI_PAGE_VIEWED, player, 1L, safePage);
                }
            }
        });
    }
}
