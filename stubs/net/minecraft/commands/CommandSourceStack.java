// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command, with what
// permission; what it is sent goes to the player, or is kept for the console.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final List<Component> messages = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The name logs show for the source. */
    public String getTextName() {
        return player != null ? player.getScoreboardName() : "Server";
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new SimpleCommandExceptionType(Component.literal("A player is required to run this command here")).create();
        return player;
    }

    /** The player's level, or the overworld for the console. */
    public ServerLevel getLevel() {
        return player != null ? player.serverLevel() : server.overworld();
    }

    public HolderLookup.Provider registryAccess() {
        return server.registryAccess();
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored; the game also relays the message to operators.
        send(message.get());
    }

    public void sendFailure(Component message) {
        // Sent as is; the game colours failure messages red.
        send(message);
    }

    private void send(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else messages.add(message);
    }

    /** What the console source was sent, for the host to show. */
    public List<Component> messages() {
        return messages;
    }
}
