// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: the server's end
// of a player's connection. Vanilla packets go nowhere: the local client keeps no copy of the world's
// blocks to update.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

public class ServerGamePacketListenerImpl implements ICommonPacketListener {
    public void send(Packet<?> packet) {
    }
}
