// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap: the kinds of surface height a
// chunk answers for; the stand-in's chunks count every block for the surface.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE
    }
}
