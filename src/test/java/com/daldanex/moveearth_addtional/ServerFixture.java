/*
 * Boots the mod's server on a world folder and drives it from tests: starting, restarting, seeding
 * saved data, copying the prepared world, running commands, reading chat and ticking. start always
 * loads the mod before it builds the server. restart stops the old server before a new one opens
 * the same folder, so data is written before it is read again.
 */
package com.daldanex.moveearth_addtional;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import standin.Example;
import standin.ModLoader;

/** Starts the mod in the stand-in server on a world folder, as the example does. */
public final class ServerFixture {
    private ServerFixture() {
    }

    /**
     * Uses a throwaway temporary directory, for tests that never restart. The IOException is
     * rethrown unchecked, so callers need no throws clause.
     */
    public static MinecraftServer start() {
        try {
            return start(Files.createTempDirectory("world"));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public static MinecraftServer start(Path world) {
        // The mod is loaded first so that its registrations and subscribers exist before the
        // server starts.
        ModLoader.load();
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        return server;
    }

    /** Puts saved data into a world folder before its server starts, as a prepared world holds it. */
    public static void writeData(Path world, String name, CompoundTag data) {
        // The payload sits under a root "data" tag in compressed NBT at data/<name>.dat. For
        // example, the name moveearth_nations gives data/moveearth_nations.dat inside the world
        // folder.
        CompoundTag root = new CompoundTag();
        root.put("data", data);
        try {
            Files.createDirectories(world.resolve("data"));
            NbtIo.writeCompressed(root, world.resolve("data").resolve(name + ".dat"));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** Runs a command line as the source, as the console or a player types it. */
    public static List<String> run(CommandSourceStack source, String command) {
        // Counts the messages already held so that only lines produced by this command are
        // returned. A player source reads its player's inbox; the console reads its own list.
        int before = source.getPlayer() == null ? source.messages().size() : source.getPlayer().receivedMessages().size();
        source.getServer().getCommands().performPrefixedCommand(source, command);
        List<Component> messages = source.getPlayer() == null ? source.messages() : source.getPlayer().receivedMessages();
        return messages.subList(before, messages.size()).stream().map(Component::getString).toList();
    }

    /** What the player was sent since last asked, as an English client reads it. */
    public static List<String> told(ServerPlayer player) {
        // Renders every line in English, then clears the inbox, so the next call returns only
        // newer lines.
        List<String> lines = player.receivedMessages().stream().map(line -> line.getString(Example.language("en_us"))).toList();
        player.receivedMessages().clear();
        return lines;
    }

    /** Ticks the server, and the local client after it, as the example does. */
    public static void tick(MinecraftServer server, int ticks) {
        // Each tick runs the server first and then the client. Tests wait exactly one tick for a
        // request to be answered.
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Minecraft.getInstance().tick();
        }
    }

    /** A copy of example/world, the prepared world README's start runs on. */
    public static Path exampleWorld(Path into) {
        Path source = Path.of("example", "world");
        // Files.walk lists each directory before its contents, so a directory is created empty
        // before its files are copied into it. The root maps onto `into` itself, which must
        // therefore be empty or absent. The try block closes the stream.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : files.toList()) {
                Files.copy(file, into.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return into;
    }

    /** Stops and saves the server, then starts a new one on the same world folder. */
    public static MinecraftServer restart(MinecraftServer server, Path world) {
        server.stop();
        return start(world);
    }
}
