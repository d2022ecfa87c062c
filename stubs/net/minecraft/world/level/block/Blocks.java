// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the host and the
// stand-ins of other mods use.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block STONE = new Block();
    public static final Block COBBLESTONE = new Block();

    private Blocks() {
    }
}
