// Stand-in for Sable's SableAssembleCommands: the /sable commands that make physics bodies of blocks
// (assemble area|cube|sphere|connected), and the stand-in's own name and remove, which find a body by a
// world position it covers. Shattering turns a single block into a body.
package dev.ryanhcode.sable.command;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class SableAssembleCommands {
    private static final SimpleCommandExceptionType NOTHING = new SimpleCommandExceptionType(Component.literal("No blocks to assemble there"));
    private static final SimpleCommandExceptionType NO_BODY = new SimpleCommandExceptionType(Component.literal("No sub-level there"));

    private SableAssembleCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("sable").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("assemble")
                        .then(Commands.literal("area").then(Commands.argument("from", BlockPosArgument.blockPos())
                                .then(Commands.argument("to", BlockPosArgument.blockPos()).executes(SableAssembleCommands::executeAssembleAreaCommand))))
                        .then(Commands.literal("cube").then(Commands.argument("center", BlockPosArgument.blockPos())
                                .then(Commands.argument("radius", IntegerArgumentType.integer(0, 32)).executes(SableAssembleCommands::executeAssembleCubeCommand))))
                        .then(Commands.literal("sphere").then(Commands.argument("center", BlockPosArgument.blockPos())
                                .then(Commands.argument("radius", IntegerArgumentType.integer(0, 32)).executes(SableAssembleCommands::executeAssembleSphereCommand))))
                        .then(Commands.literal("connected").then(Commands.argument("start", BlockPosArgument.blockPos())
                                .executes(SableAssembleCommands::executeAssembleConnectedCommand))))
                .then(Commands.literal("name").then(Commands.argument("at", BlockPosArgument.blockPos())
                        .then(Commands.argument("name", StringArgumentType.greedyString()).executes(context -> {
                            bodyAt(context).setName(StringArgumentType.getString(context, "name"));
                            return 1;
                        }))))
                .then(Commands.literal("remove").then(Commands.argument("at", BlockPosArgument.blockPos()).executes(context -> {
                    SubLevel body = bodyAt(context);
                    SubLevelContainer.getContainer(context.getSource().getLevel()).removeSubLevel(body, SubLevelRemovalReason.REMOVED);
                    context.getSource().sendSuccess(() -> Component.literal("Removed sub-level " + body.getUniqueId()), true);
                    return 1;
                }))));
    }

    public static int executeAssembleAreaCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        BoundingBox3i box = BoundingBox3i.of(BlockPosArgument.getBlockPos(context, "from"), BlockPosArgument.getBlockPos(context, "to"));
        BlockPos origin = new BlockPos((box.minX() + box.maxX()) / 2, box.minY(), (box.minZ() + box.maxZ()) / 2);
        List<BlockPos> blocks = blocks(context.getSource().getLevel(), box, pos -> true);
        return assembled(context, SubLevelAssemblyHelper.assembleBlocks(context.getSource().getLevel(), origin, blocks, box), blocks.size());
    }

    public static int executeAssembleCubeCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        BlockPos center = BlockPosArgument.getBlockPos(context, "center");
        int radius = IntegerArgumentType.getInteger(context, "radius");
        BoundingBox3i box = BoundingBox3i.of(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius));
        List<BlockPos> blocks = blocks(context.getSource().getLevel(), box, pos -> true);
        return assembled(context, SubLevelAssemblyHelper.assembleBlocks(context.getSource().getLevel(), center, blocks, box), blocks.size());
    }

    public static int executeAssembleSphereCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        BlockPos center = BlockPosArgument.getBlockPos(context, "center");
        int radius = IntegerArgumentType.getInteger(context, "radius");
        BoundingBox3i box = BoundingBox3i.of(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius));
        List<BlockPos> blocks = blocks(context.getSource().getLevel(), box, pos -> {
            long dx = pos.getX() - center.getX(), dy = pos.getY() - center.getY(), dz = pos.getZ() - center.getZ();
            return dx * dx + dy * dy + dz * dz <= (long) radius * radius;
        });
        return assembled(context, SubLevelAssemblyHelper.assembleBlocks(context.getSource().getLevel(), center, blocks, box), blocks.size());
    }

    /** The blocks joined to the start by their faces, within 32 blocks of it. */
    public static int executeAssembleConnectedCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        BlockPos start = BlockPosArgument.getBlockPos(context, "start");
        ServerLevel level = context.getSource().getLevel();
        BoundingBox3i box = BoundingBox3i.of(start.offset(-32, -32, -32), start.offset(32, 32, 32));
        List<BlockPos> found = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>(List.of(start));
        ArrayDeque<BlockPos> queue = new ArrayDeque<>(List.of(start));
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            if (level.getBlockState(pos).isAir()) continue;
            found.add(pos);
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                if (box.contains(next) && seen.add(next)) queue.add(next);
            }
        }
        if (found.isEmpty()) throw NOTHING.create();
        return assembled(context, SubLevelAssemblyHelper.assembleBlocks(level, start, found, box), found.size());
    }

    /** Shattering breaks a block loose into a body of its own; false when there is no block. */
    public static boolean shatterBlockToSubLevel(ServerLevel level, BlockPos shatteredPos) {
        if (level.getBlockState(shatteredPos).isAir()) return false;
        SubLevelAssemblyHelper.assembleBlocks(level, shatteredPos, List.of(shatteredPos), BoundingBox3i.of(shatteredPos, shatteredPos));
        return true;
    }

    private static int assembled(CommandContext<CommandSourceStack> context, ServerSubLevel body, int blocks) {
        context.getSource().sendSuccess(() -> Component.literal("Assembled sub-level " + body.getUniqueId()
                + " from " + blocks + " blocks"), true);
        return 1;
    }

    /** The blocks in the box, at least one. */
    private static List<BlockPos> blocks(ServerLevel level, BoundingBox3i box, java.util.function.Predicate<BlockPos> inside)
            throws CommandSyntaxException {
        List<BlockPos> found = new ArrayList<>();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int y = box.minY(); y <= box.maxY(); y++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (inside.test(pos) && !level.getBlockState(pos).isAir()) found.add(pos);
                }
            }
        }
        if (found.isEmpty()) throw NOTHING.create();
        return found;
    }

    private static SubLevel bodyAt(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerLevel level = context.getSource().getLevel();
        BlockPos plot = Sable.HELPER.plotPositionAt(level, BlockPosArgument.getBlockPos(context, "at"));
        SubLevel body = plot == null ? null : Sable.HELPER.getContaining(level, plot);
        if (body == null) throw NO_BODY.create();
        return body;
    }
}
