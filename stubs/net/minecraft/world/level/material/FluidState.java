// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: the fluid in a block space;
// only passed along here.
package net.minecraft.world.level.material;

public class FluidState {
}
