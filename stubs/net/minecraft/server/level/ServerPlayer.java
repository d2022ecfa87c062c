// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a joined player of a server with a
// permission level, client language, its connection, the game mode that carries out its use of items
// and blocks, its advancements, the menu it has open, and the system and action-bar messages sent to
// it (kept for the host to show).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public AbstractContainerMenu containerMenu;
    private PlayerAdvancements advancements;
    private final List<Component> messages = new ArrayList<>();
    /**
     * Fixed to en_us here; in Minecraft it holds what the client sent.
     */
    private final ClientInformation clientInformation = new ClientInformation("en_us");
    private int permissionLevel;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = level.getServer();
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Moves the player, into another dimension too; a local client playing as it follows into that level,
     * and the mods hear of the player joining it.
     */
    public void teleportTo(ServerLevel to, double x, double y, double z, float yaw, float pitch) {
        boolean joins = to != level();
        if (joins) {
            setLevel(to);
            Minecraft client = Minecraft.getInstance();
            if (client.player != null && client.player.connection.serverPlayer() == this) client.level = new ClientLevel(to);
        }
        setPos(x, y, z);
        // Pitch is ignored here; Minecraft sets it too.
        setYRot(yaw);
        if (joins) NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(this, to, false));
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    /** Set by the player list when the player joins. */
    public void setAdvancements(PlayerAdvancements advancements) {
        this.advancements = advancements;
    }

    /** Stand-in for opening a menu provider: the menu opens, and the mods hear of it. */
    public void openMenu(AbstractContainerMenu menu) {
        containerMenu = menu;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    /** Stand-in for the server's operator list entry of this player. */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    /** Its own method, as in the game, so hooks on a player's damage find it. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Passes straight to Player here; Minecraft's also refuses damage while the player is
        // invulnerable after joining and from other players when PvP is off.
        return super.hurt(source, amount);
    }

    /** A message over the hotbar (overlay) or in chat; the host shows both as the player's messages. */
    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(message);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    /** The messages this player was sent, for the host to show. */
    public List<Component> receivedMessages() {
        return messages;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }
}
