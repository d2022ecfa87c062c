// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a server dimension with its own
// saved-data storage and its blocks in the world folder, and the players in it.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.List;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Path blocksFile;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder, server.registryAccess());
        this.blocksFile = dataFolder.resolveSibling("blocks.dat");
        loadBlocks(blocksFile, server.registryAccess());
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public HolderLookup.Provider registryAccess() {
        return server.registryAccess();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    /** One game tick of this level: its players, its physics bodies (Sable), then its block entities. */
    public void tick() {
        gameTime++;
        players().forEach(ServerPlayer::tick);
        SubLevelContainer.getContainer(this).tick();
        tickBlockEntities();
    }

    public void save() {
        dataStorage.save();
        saveBlocks(blocksFile, server.registryAccess());
    }
}
