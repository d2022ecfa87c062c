// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the players online, their logins
// and logouts (posted to the mods) and messages to all of them. A player's persistent data and
// advancements are kept in the world folder (playerdata/, advancements/), read on login and written on
// logout and when the world saves.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Stand-in for a login: the player joins the overworld at its spawn under its offline-mode UUID. */
    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server.overworld(), new GameProfile(id, name));
        player.setPos(0.5, 64, 0.5);
        Path data = dataFile(player);
        try {
            if (Files.exists(data)) {
                // Only the NeoForgeData tag is read back, whereas Minecraft loads the player's
                // whole saved entity data from this file.
                CompoundTag saved = NbtIo.readCompressed(data, NbtAccounter.unlimitedHeap()).getCompound("NeoForgeData");
                for (String key : saved.getAllKeys()) player.getPersistentData().put(key, saved.get(key));
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        player.setAdvancements(new PlayerAdvancements(server.getWorldPath(LevelResource.PLAYER_ADVANCEMENTS_DIR)
                .resolve(id + ".json"), player));
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** After a death: the player comes back at the overworld's spawn, and the mods hear of it. */
    public ServerPlayer respawn(ServerPlayer player, boolean keepInventory) {
        // keepInventory is ignored, and the same player object is moved and returned, whereas
        // Minecraft builds a new ServerPlayer for the respawn and copies data across to it.
        player.teleportTo(server.overworld(), 0.5, 64, 0.5, 0.0F, 0.0F);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        return player;
    }

    /** Stand-in for a logout: the mods hear of it, then the player is saved and gone. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        players.remove(player);
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.player.connection.serverPlayer() == player) client.disconnect();
    }

    /** Everyone logs out, as when the server stops. */
    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) remove(player);
    }

    public void saveAll() {
        players.forEach(this::save);
    }

    private void save(ServerPlayer player) {
        // Only the persistent data is written, whereas Minecraft saves the player's whole entity
        // data, such as position and inventory, to this file.
        CompoundTag root = new CompoundTag();
        root.put("NeoForgeData", player.getPersistentData().copy());
        try {
            Files.createDirectories(dataFile(player).getParent());
            NbtIo.writeCompressed(root, dataFile(player));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        player.getAdvancements().save();
    }

    private Path dataFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat");
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        // overlay is ignored here, whereas Minecraft shows an overlay message above the hotbar
        // instead of in chat.
        for (ServerPlayer player : players) player.sendSystemMessage(message);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getScoreboardName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
