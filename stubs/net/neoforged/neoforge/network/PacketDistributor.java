// Stand-in for NeoForge's PacketDistributor: sends payloads between the stand-in server and the local
// client. A payload for a player whose client is not the local one has no connection to go to.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.getInstance();
        // A player whose client is not the local one gets nothing and raises no error, while
        // NeoForge sends to that player's own connection.
        if (client.player == null || client.player.connection.serverPlayer() != player) return;
        NetworkRegistry.deliver(true, payload, client.player, client);
        for (CustomPacketPayload next : payloads) NetworkRegistry.deliver(true, next, client.player, client);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) throw new IllegalStateException("The local client is not connected");
        ServerPlayer sender = client.player.connection.serverPlayer();
        NetworkRegistry.deliver(false, payload, sender, sender.server);
        for (CustomPacketPayload next : payloads) NetworkRegistry.deliver(false, next, sender, sender.server);
    }
}
