package com.daldanex.moveearth_addtional;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import standin.ModLoader;

/** Starts the mod in the stand-in server on a world folder, as the example does. */
public final class ServerFixture {
    private ServerFixture() {
    }

    public static MinecraftServer start() {
        try {
            return start(Files.createTempDirectory("world"));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public static MinecraftServer start(Path world) {
        ModLoader.load();
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        return server;
    }

    /** Stops and saves the server, then starts a new one on the same world folder. */
    public static MinecraftServer restart(MinecraftServer server, Path world) {
        server.stop();
        return start(world);
    }
}
