// Stand-in for Minecraft's net.minecraft.world.level.block.CrafterBlock: a crafter, which crafts on a signal (a kind the mod tells apart).
package net.minecraft.world.level.block;

/**
 * Crafts nothing here, unlike Minecraft's crafter.
 */
public class CrafterBlock extends Block {
    public CrafterBlock(Properties properties) {
        super(properties);
    }
}
