// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: the server's end
// of a player's connection. Vanilla packets go nowhere: the local client keeps no copy of the world's
// blocks to update. A chat line from the player is offered to the mods (ServerChatEvent) and then
// goes to every player.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.event.ServerChatEvent;

public class ServerGamePacketListenerImpl implements ICommonPacketListener {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Empty in this stub, whereas Minecraft's send queues the packet on the player's network
     * connection.
     */
    public void send(Packet<?> packet) {
    }

    /** Stand-in for the chat packet's handler. */
    public void chat(String text) {
        ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text,
                Component.literal("<" + player.getScoreboardName() + "> " + text)));
        if (!event.isCanceled()) player.server.getPlayerList().broadcastSystemMessage(event.getMessage(), false);
    }
}
