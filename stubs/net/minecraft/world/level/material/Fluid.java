// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid: a kind of fluid, named in tags.
package net.minecraft.world.level.material;

public abstract class Fluid {
}
