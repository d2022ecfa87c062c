// The example, the stand-in host's start: it loads the mod into the stand-in server on a world folder
// (first argument, default run/world), then runs each line of standard input, ticking the server after
// each, and prints what comes back. Lines:
//   join <name> [permission level]   a player joins
//   as <name> <command>              the player runs a command
//   tick [count]                     the server ticks
//   stop                             the server stops (as at the end of input)
//   <command>                        the console runs a command
// When the server stops it saves the world.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws IOException {
        ModLoader.load();
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "run/world"));
        server.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("stop")) break;
            System.out.println("> " + line);
            String[] words = line.split(" ", 3);
            int ticks = 1;
            switch (words[0]) {
                case "join" -> {
                    ServerPlayer player = server.getPlayerList().join(words[1]);
                    if (words.length > 2) player.setPermissionLevel(Integer.parseInt(words[2]));
                }
                case "as" -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    if (player == null) System.out.println("No player " + words[1]);
                    else server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), words[2]);
                }
                case "tick" -> ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                default -> {
                    CommandSourceStack console = server.createCommandSourceStack();
                    server.getCommands().performPrefixedCommand(console, line);
                    console.messages().forEach(message -> System.out.println(message.getString()));
                }
            }
            for (int i = 0; i < ticks; i++) server.tickServer();
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                for (Component message : player.receivedMessages()) {
                    System.out.println("[" + player.getScoreboardName() + "] " + message.getString());
                }
                player.receivedMessages().clear();
            }
        }
        server.stop();
    }
}
