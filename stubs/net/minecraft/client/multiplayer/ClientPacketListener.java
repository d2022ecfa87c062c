// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the local client's
// connection to the server, which here is the player it plays as on the stand-in server of this JVM.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

public class ClientPacketListener implements ICommonPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** The server's side of this connection. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** Runs a command (without its slash) on the server as the player, as typing it in chat does. */
    public void sendCommand(String command) {
        // Runs at once on the calling thread; the game sends a packet and the server runs the
        // command later.
        serverPlayer.server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
    }
}
