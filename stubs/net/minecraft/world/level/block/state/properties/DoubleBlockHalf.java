// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.DoubleBlockHalf: which half
// of a two-block-high block, such as a door, a state is.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    UPPER,
    LOWER
}
