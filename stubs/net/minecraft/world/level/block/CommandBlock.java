// Stand-in for Minecraft's net.minecraft.world.level.block.CommandBlock: a command block (a kind the mod tells apart).
package net.minecraft.world.level.block;

/**
 * Runs no command here, unlike Minecraft's.
 */
public class CommandBlock extends Block {
    public CommandBlock(Properties properties) {
        super(properties);
    }
}
