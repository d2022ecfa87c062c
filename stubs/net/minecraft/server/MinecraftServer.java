// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the levels, players, commands and
// tick loop of a server whose world folder holds the saved data. start, tickServer and stop post the
// server events that NeoForge posts; work handed to the server thread (execute) runs at the start of
// the next tick.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import standin.ModLoader;

public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {};
    private final PlayerList playerList = new PlayerList(this);
    private final Path worldFolder;
    private final GameProfileCache profileCache;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;
    private Commands commands;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.profileCache = new GameProfileCache(worldFolder.resolve("usercache.json"));
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            addLevel(dimension);
        }
        // A data pack dimension, data/<namespace>/dimension/<name>.json among the mod's resources, is a level too.
        try (Stream<Path> files = Files.walk(ModLoader.root().resolve("data"), 3)) {
            files.filter(file -> file.getParent().getFileName().toString().equals("dimension") && file.toString().endsWith(".json"))
                    .forEach(file -> addLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(
                            file.getParent().getParent().getFileName().toString(), file.getFileName().toString().replace(".json", "")))));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** Adds a dimension; the overworld keeps its data in data/, others under dimensions/. */
    private void addLevel(ResourceKey<Level> dimension) {
        // The Nether and End keep their data under dimensions/minecraft/<path>/data here;
        // Minecraft keeps them in DIM-1/data and DIM1/data.
        Path data = dimension == Level.OVERWORLD ? worldFolder.resolve("data")
                : worldFolder.resolve("dimensions").resolve(dimension.location().getNamespace())
                        .resolve(dimension.location().getPath()).resolve("data");
        levels.put(dimension, new ServerLevel(this, dimension, data));
    }

    /** Builds the command tree (mods register theirs through RegisterCommandsEvent). */
    public void start() {
        commands = new Commands();
    }

    @Override
    public void execute(Runnable task) {
        // Always queued here, even when called on the server thread; Minecraft runs a task handed
        // to it on its own thread, outside its task loop, at once.
        tasks.add(task);
    }

    /** The stand-in server runs on the thread that drives it, and the local client with it. */
    public boolean isSameThread() {
        return true;
    }

    public void tickServer() {
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        levels.values().forEach(ServerLevel::tick);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        saveEverything();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    public void saveEverything() {
        playerList.saveAll();
        levels.values().forEach(ServerLevel::save);
        profileCache.save();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** Ticks run since the server started. */
    public int getTickCount() {
        return tickCount;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id()).normalize();
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    /** The console: every permission. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }
}
