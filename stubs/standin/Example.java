// The example, the stand-in host's start: it loads the mod into the stand-in server on a world folder
// (first argument, default run/world), then runs each line of standard input, ticking the server after
// each (and the local client after the server), and prints what comes back (what a player is sent, as
// its client reads it in its language). Lines:
//   join <name> [permission level]   a player joins
//   leave <name>                     the player logs out
//   as <name> <command>              the player runs a command
//   chat <name> <text>               the player says something in chat
//   move <name> <x> <y> <z> [dim]    the player moves to a position (in another dimension, by its id)
//   look <name> <x> <y> <z>          the player looks at the block at a position
//   place <name> <item> <x> <y> <z>  the player places a block item at a position (against the block below)
//   give <name> <item> [count]       the player is given items
//   clear <name>                     the player's inventory is emptied
//   use <name> <x> <y> <z>           the player right-clicks the block at a position with what it holds
//   break <name> <x> <y> <z>         the player breaks the block at a position
//   hit <name> <target>              the player hits another player
//   interact <name> <x> <y> <z>      the player uses the entity at a position (not a player)
//   upload <name>                    the player uploads a painting (Immersive Paintings), a 1 x 1 picture
//   shoot <name> <target>            the player shoots an arrow at another player
//   throw <name> <x> <y> <z>         the player throws a rope connector onto the block at a position
//   tnt <x> <y> <z> [name]           lit TNT at a position, lit by the player or by nothing traceable
//   power <x> <y> <z>                a redstone signal into the block at a position turns on, or off
//   show <x> <y> <z>                 the block at a position is shown
//   die <name> [killer]              the player dies (killed by another player, or of nothing in particular)
//   respawn <name>                   the dead player comes back, at the spawn
//   leftclick <name> <x> <y> <z>     the player starts hitting the block at a position
//   wand <name> <map>                the player holds a PvP map wand for a map (the larger program's map command gives it)
//   pvp join <loadout> | leave | exchange
//                                    the client does what the larger program's PvP screen does: joins a match
//                                    with a loadout, leaves it, or opens the point exchange
//   frame                            the client draws a frame: the camera and the voice icons over other players
//   client <name>                    the local client now plays as the joined player
//   hub                              the client opens the nation hub, as its tab does (the hub's first entry
//                                    is the larger program's)
//   click <x> <y>                    the client clicks at a GUI position of its screen
//   type <text>                      the client types text
//   key <code>                       the client presses a key (GLFW code: 257 Enter, 259 Backspace, 256 Escape)
//   screenshot <file.png>            the client's screen is written to a PNG file
//   clock <HH:MM> | +/-<minutes>     the clock is set to a time of day today, or moves on or back
//   tick [count]                     the server ticks
//   stop                             the server stops (as at the end of input)
//   <command>                        the console runs a command
// When the server stops it saves the world.
package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.HashMap;
import java.util.Map;

import com.daldanex.moveearth_addtional.ServerSchedule;
import com.daldanex.moveearth_addtional.client.pvp.PvpExchangeScreen;
import com.daldanex.moveearth_addtional.item.PvpMapWandItem;
import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_PvpActionPacket;
import com.daldanex.moveearth_addtional.pvp.reward.PvpRewardData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import net.conczin.immersive_paintings.Painting;
import net.conczin.immersive_paintings.network.payload.c2s.PaintingRegisterPayload;
import net.minecraft.client.Minecraft;
import net.sprocketgames.create_aeronautics_throwable_rope_connector.entity.ThrowableRopeConnectorProjectile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Drives the game from a script: main loads the mod, starts the server on a world folder and makes
 * one line of input act on the server, a player or the local client. Each line splits into at most
 * three words and is dispatched on the first one. After every line except stop, the server and
 * then the client tick, once by default or as many times as the tick line sets. After the ticks,
 * every player still online has the messages it was sent printed in its own client language and
 * then cleared. The language texts come from language(), which reads each mod lang file only once
 * and keeps it in LANGUAGES for the rest of the run.
 */
public final class Example {
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();

    private Example() {
    }

    public static void main(String[] args) throws IOException {
        ModLoader.load();
        // The world folder is the first argument, or run/world relative to the working directory
        // when no argument is given.
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "run/world"));
        server.start();
        Minecraft client = Minecraft.getInstance();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop ends at end of input or at a stop line. Both then reach server.stop() after the
        // loop, so the world is saved either way.
        for (String line; (line = input.readLine()) != null; ) {
            line = line.strip();
            // Blank lines and lines that start with # are skipped without echo and without a tick.
            if (line.isEmpty() || line.startsWith("#")) continue;
            // The stop check comes before the echo, so a stop line is never printed and causes no
            // further tick.
            if (line.equals("stop")) break;
            System.out.println("> " + line);
            // The limit of 3 keeps everything after the second word together. For example, "as
            // Alice give Bob stone" becomes ["as", "Alice", "give Bob stone"], so chat text and
            // commands keep their spaces, and the position commands split words[2] again
            // themselves.
            String[] words = line.split(" ", 3);
            // Only the tick line changes this value. Every other line gets exactly one server tick
            // and one client tick.
            int ticks = 1;
            switch (words[0]) {
                case "join" -> {
                    ServerPlayer player = server.getPlayerList().join(words[1]);
                    // The permission level is optional, and a player joined without one keeps
                    // whatever level join gives it.
                    if (words.length > 2) player.setPermissionLevel(Integer.parseInt(words[2]));
                }
                case "leave" -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    if (player == null) System.out.println("No player " + words[1]);
                    else server.getPlayerList().remove(player);
                }
                case "chat" -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    if (player == null) System.out.println("No player " + words[1]);
                    else player.connection.chat(words[2]);
                }
                case "die" -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    // With no killer named, the damage source has null for both its entities,
                    // which is the death of nothing in particular.
                    ServerPlayer killer = words.length > 2 ? server.getPlayerList().getPlayerByName(words[2]) : null;
                    if (player == null) System.out.println("No player " + words[1]);
                    else player.die(new DamageSource(killer, killer));
                }
                case "respawn" -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    if (player == null) System.out.println("No player " + words[1]);
                    else server.getPlayerList().respawn(player, false);
                }
                case "wand" -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    if (player == null) System.out.println("No player " + words[1]);
                    else player.setItemInHand(InteractionHand.MAIN_HAND, PvpMapWandItem.forMap(words[2]));
                }
                case "pvp" -> {
                    // The pvp line acts through the local client, so it needs a client line first.
                    // Only the word join sends true. Any other word, leave included, sends false,
                    // and an empty loadout is sent when none is given.
                    if (client.player == null) System.out.println("No client");
                    else if (words[1].equals("exchange")) client.setScreen(new PvpExchangeScreen(null,
                            PvpRewardData.get(server).points(client.player.getUUID())));
                    else PacketDistributor.sendToServer(new C2S_PvpActionPacket(words[1].equals("join"), words.length > 2 ? words[2] : ""));
                }
                // Each line the frame draw returns is printed as it comes.
                case "frame" -> client.drawFrame().forEach(System.out::println);
                case "as" -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    if (player == null) System.out.println("No player " + words[1]);
                    else server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), words[2]);
                }
                case "show", "power", "tnt" -> {
                    // These lines give the position starting at words[1], so the two argument
                    // words are joined again before splitting. For example, "tnt 1 64 2 Alice"
                    // gives words [tnt, 1, "64 2 Alice"] and at [1, 64, 2, Alice], which makes
                    // at[3] the igniting player.
                    String[] at = words[1].concat(words.length > 2 ? " " + words[2] : "").split(" ");
                    BlockPos pos = new BlockPos(Integer.parseInt(at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[2]));
                    // show, power and tnt always act in the overworld, wherever the players are.
                    ServerLevel level = server.overworld();
                    // power toggles the signal: a block that already has a neighbor signal is
                    // turned off, and any other block is turned on.
                    if (words[0].equals("power")) level.setPowered(pos, !level.hasNeighborSignal(pos));
                    else if (words[0].equals("tnt")) level.addFreshEntity(new PrimedTnt(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                            at.length > 3 ? server.getPlayerList().getPlayerByName(at[3]) : null));
                    else System.out.println("Block at " + at[0] + " " + at[1] + " " + at[2] + ": " + describe(level.getBlockState(pos)));
                }
                case "move", "look", "place", "use", "break", "leftclick" -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    // words[2] holds everything after the name. For "place Alice minecraft:stone 1
                    // 64 2" this gives at = [minecraft:stone, 1, 64, 2].
                    String[] at = words[2].split(" ");
                    // A move may name the dimension it goes to after the position.
                    ServerLevel to = at.length == 4 && at[3].contains(":") ? server.getLevel(ResourceKey.create(Registries.DIMENSION,
                            ResourceLocation.parse(at[3]))) : null;
                    // The dimension word is dropped so that the coordinate loop below reads x, y
                    // and z and not the dimension. A dimension is only recognised in the fourth
                    // word, so a place line's item id, which comes first, is never taken for one.
                    if (to != null) at = java.util.Arrays.copyOf(at, 3);
                    int[] xyz = new int[3];
                    // The coordinates are always the last three words, which skips a place line's
                    // item id in at[0]. In the example above, xyz is {1, 64, 2}.
                    for (int i = 0; i < 3; i++) xyz[i] = Integer.parseInt(at[at.length - 3 + i]);
                    if (player == null) System.out.println("No player " + words[1]);
                    else if (words[0].equals("move")) player.teleportTo(to != null ? to : player.serverLevel(), xyz[0] + 0.5, xyz[1], xyz[2] + 0.5, 0.0F, 0.0F);
                    else if (words[0].equals("look")) player.lookAt(new BlockPos(xyz[0], xyz[1], xyz[2]));
                    else if (words[0].equals("leftclick")) player.gameMode.handleBlockBreakAction(new BlockPos(xyz[0], xyz[1], xyz[2]));
                    else {
                        BlockPos pos = new BlockPos(xyz[0], xyz[1], xyz[2]);
                        if (words[0].equals("break")) player.gameMode.destroyBlock(pos);
                        else use(player, pos, words[0].equals("place") ? at[0] : null);
                        // The block is read from the player's own level, which need not be the
                        // overworld.
                        System.out.println("Block at " + xyz[0] + " " + xyz[1] + " " + xyz[2] + ": "
                                + describe(player.level().getBlockState(pos)));
                    }
                }
                case "interact" -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    String[] at = words[2].split(" ");
                    // The search looks within 1.0 of the block's center, skips all players and
                    // takes only the first entity it finds.
                    Vec3 center = Vec3.atCenterOf(new BlockPos(Integer.parseInt(at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[2])));
                    Entity target = player == null ? null : player.level().entitiesWithin(center, 1.0).stream()
                            .filter(entity -> !(entity instanceof Player)).findFirst().orElse(null);
                    // A missing player also leaves target null, so this one message covers both
                    // cases.
                    if (target == null) System.out.println("No player " + words[1] + " or no entity there");
                    else System.out.println(words[1] + " used " + BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()) + ": "
                            + player.interactOn(target, InteractionHand.MAIN_HAND));
                }
                case "upload" -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    if (player == null) System.out.println("No player " + words[1]);
                    else System.out.println(words[1] + " uploaded: " + PaintingRegisterPayload.handle(player,
                            new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), new Painting("upload", 1, 1)));
                }
                case "hit" -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    // words[2] is all that follows the attacker's name, so the target name must be
                    // the only word left.
                    ServerPlayer target = server.getPlayerList().getPlayerByName(words[2]);
                    if (player == null || target == null) System.out.println("No player " + (player == null ? words[1] : words[2]));
                    else System.out.println(target.getScoreboardName() + (target.hurt(new DamageSource(player, player), 1.0F)
                            ? " was hurt" : " took no damage"));
                }
                case "throw" -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    String[] at = words[2].split(" ");
                    BlockPos pos = new BlockPos(Integer.parseInt(at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[2]));
                    if (player == null) System.out.println("No player " + words[1]);
                    else {
                        // The connector is not launched. strike(pos) is called on it directly,
                        // with null as its third constructor argument.
                        new ThrowableRopeConnectorProjectile(player.serverLevel(), player, null).strike(pos);
                        // The block reported is the one above the struck block. Its y is printed
                        // as pos.getY() + 1, while x and z are echoed as typed.
                        System.out.println("Block at " + at[0] + " " + (pos.getY() + 1) + " " + at[2] + ": " + describe(player.level().getBlockState(pos.above())));
                    }
                }
                case "shoot" -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    ServerPlayer target = server.getPlayerList().getPlayerByName(words[2]);
                    if (player == null || target == null) System.out.println("No player " + (player == null ? words[1] : words[2]));
                    else {
                        // The arrow is added to the shooter's level first and is then made to hit
                        // the target at once, without flying.
                        Arrow arrow = new Arrow(player.serverLevel(), player);
                        player.serverLevel().addFreshEntity(arrow);
                        System.out.println(target.getScoreboardName() + (arrow.hit(target) ? " was hurt" : " took no damage"));
                    }
                }
                case "give", "clear" -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    // A clear line needs no item words, so what is empty there. A give line's
                    // count defaults to 1.
                    String[] what = words.length > 2 ? words[2].split(" ") : new String[0];
                    if (player == null) System.out.println("No player " + words[1]);
                    else if (words[0].equals("clear")) player.getInventory().clearContent();
                    else player.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(what[0])),
                            what.length > 1 ? Integer.parseInt(what[1]) : 1));
                }
                case "client" -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    if (player == null) System.out.println("No player " + words[1]);
                    else client.connect(player);
                }
                // The hub request is made without checking whether a client player is connected.
                case "hub" -> com.daldanex.moveearth_addtional.client.S2HubScreen.requestFromTab();
                case "click" -> client.click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                // substring(5) drops "type " and keeps the rest of the stripped line exactly as
                // written, including runs of spaces that the word split would break apart.
                case "type" -> client.type(line.substring(5));
                case "key" -> client.press(Integer.parseInt(words[1]));
                case "screenshot" -> {
                    client.screenshot(Path.of(words[1]));
                    // The title printed is that of the screen open when the shot was taken, or
                    // (none) when no screen is open.
                    System.out.println("Screen " + (client.screen == null ? "(none)" : client.screen.getTitle().getString())
                            + " written to " + words[1]);
                }
                case "clock" -> {
                    Clock clock = ServerSchedule.clock();
                    ZonedDateTime now = ZonedDateTime.now(clock).withZoneSameInstant(ServerSchedule.ZONE);
                    // Only a signed number counts as a minute shift, so "+30" moves the clock 30
                    // minutes ahead. Anything else is parsed as a time of day today in
                    // ServerSchedule.ZONE. For example, at 14:10 the line "clock 09:00" gives a
                    // shift of minus 5 hours 10 minutes, because with() also sets the seconds to
                    // zero.
                    Duration shift = words[1].matches("[+-]\\d+") ? Duration.ofMinutes(Long.parseLong(words[1]))
                            : Duration.between(now, now.with(LocalTime.parse(words[1])));
                    // The offset is built on the current schedule clock, so earlier clock lines
                    // keep adding up rather than being replaced.
                    ServerSchedule.setClock(Clock.offset(clock, shift));
                    // The time printed is the new time of day, cut to whole seconds.
                    System.out.println("Clock: " + LocalTime.now(ServerSchedule.clock().withZone(ServerSchedule.ZONE)).withNano(0));
                }
                // This only sets the count, and the shared loop below does the ticking. "tick 0"
                // ticks nothing but still prints the pending messages.
                case "tick" -> ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                default -> {
                    CommandSourceStack console = server.createCommandSourceStack();
                    // A line with no known first word runs whole as a console command.
                    server.getCommands().performPrefixedCommand(console, line);
                    // Console replies are printed at once, before this line's ticks, while player
                    // messages are printed only after them.
                    console.messages().forEach(message -> System.out.println(message.getString()));
                }
            }
            for (int i = 0; i < ticks; i++) {
                // The server ticks before the client in each round, so the client sees that tick's
                // server state.
                server.tickServer();
                client.tick();
            }
            // Only players online after the ticks are listed here, so messages sent to a player
            // who has left are never printed.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                for (Component message : player.receivedMessages()) {
                    System.out.println("[" + player.getScoreboardName() + "] "
                            + message.getString(language(player.clientInformation().language())));
                }
                // The list is cleared after printing, so each message is printed only once.
                player.receivedMessages().clear();
            }
        }
        server.stop();
    }

    /** A block as its id with its property values, as the game writes it. */
    private static String describe(BlockState state) {
        // The output starts with the block's registry id.
        StringBuilder out = new StringBuilder(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        List<String> values = new ArrayList<>();
        state.getValues().forEach((property, value) -> values.add(property.getName() + "=" + value.toString().toLowerCase(Locale.ROOT)));
        // The values are sorted as whole "name=value" strings, which orders them by property name.
        // The list's "[a, b]" form is then squeezed to "[a,b]", as in
        // minecraft:oak_stairs[facing=north,half=bottom,...]. A block with no properties prints as
        // its bare id.
        if (!values.isEmpty()) out.append(values.stream().sorted().toList().toString().replace(", ", ",").replace(" ", ""));
        return out.toString();
    }

    /** The texts of a client language from the mod's lang file (none for a language it lacks). */
    public static Map<String, String> language(String code) {
        // Each language code is loaded once. A missing lang file is stored as an empty map, so it
        // is not searched for again.
        return LANGUAGES.computeIfAbsent(code, key -> {
            // The file is looked up on the classpath at assets/<mod id>/lang/<code>.json.
            try (InputStream in = Example.class.getClassLoader().getResourceAsStream(
                    "assets/" + ModLoader.load().getModId() + "/lang/" + key + ".json")) {
                return in == null ? Map.of() : new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() { }.getType());
            } catch (IOException error) {
                // The IOException is wrapped because the computeIfAbsent function cannot throw a
                // checked exception.
                throw new UncheckedIOException(error);
            }
        });
    }

    /**
     * A right click on the block at pos with an item id in hand (placing it on top of the block
     * below), or with what the player holds at the block itself.
     */
    public static void use(ServerPlayer player, BlockPos pos, String item) {
        // With an item id, the main hand is replaced by one of that item, whatever it held before.
        if (item != null) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item))));
            // The click moves to the block below, so its top face is clicked and the item is
            // placed at pos. For example, "place Alice minecraft:stone 1 64 2" clicks block (1,
            // 63, 2) at (1.5, 64, 2.5).
            pos = pos.below();
        }
        // The hit is always on the UP face, at the top center of the clicked block.
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), Direction.UP, pos, false);
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }
}
