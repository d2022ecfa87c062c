// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.BlockPosArgument: a block
// position written as three whole numbers (the stand-in takes no relative ~ coordinates).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.core.BlockPos;

public final class BlockPosArgument implements ArgumentType<BlockPos> {
    private BlockPosArgument() {
    }

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    /**
     * Returns the parsed position as it is, while the game's argument holds coordinates and
     * resolves them against the command source's position.
     */
    public static BlockPos getBlockPos(CommandContext<?> context, String name) {
        return context.getArgument(name, BlockPos.class);
    }

    @Override
    public BlockPos parse(StringReader reader) throws CommandSyntaxException {
        int[] xyz = new int[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(
                        () -> "Incomplete position").create();
                reader.skip();
            }
            xyz[i] = IntegerArgumentType.integer().parse(reader);
        }
        return new BlockPos(xyz[0], xyz[1], xyz[2]);
    }
}
