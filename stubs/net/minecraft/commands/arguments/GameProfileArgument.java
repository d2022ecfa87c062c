// Stand-in for Minecraft's net.minecraft.commands.arguments.GameProfileArgument: a player name,
// resolved against the players online and then the server's cache of players who have played.
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.List;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class GameProfileArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType UNKNOWN_PLAYER =
            new SimpleCommandExceptionType(Component.literal("That player does not exist"));

    private GameProfileArgument() {
    }

    public static GameProfileArgument gameProfile() {
        return new GameProfileArgument();
    }

    @Override
    public String parse(StringReader reader) {
        // Reads only letters, digits and _ - . +, and takes no @ selector, while the game reads a
        // name up to the next space or takes a selector that may name several players.
        return reader.readUnquotedString();
    }

    public static Collection<GameProfile> getGameProfiles(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String player = context.getArgument(name, String.class);
        ServerPlayer online = context.getSource().getServer().getPlayerList().getPlayerByName(player);
        if (online != null) return List.of(online.getGameProfile());
        return List.of(context.getSource().getServer().getProfileCache().get(player).orElseThrow(UNKNOWN_PLAYER::create));
    }
}
