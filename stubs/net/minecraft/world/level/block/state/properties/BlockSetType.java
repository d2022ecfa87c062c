// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockSetType: the material
// of a door or trapdoor, and whether a hand can open it (iron needs redstone).
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name, boolean canOpenByHand) {
    public static final BlockSetType IRON = new BlockSetType("iron", false);
    public static final BlockSetType OAK = new BlockSetType("oak", true);
}
