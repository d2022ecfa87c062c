// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes: the attributes the mod reads.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /** How far, in blocks, a player reaches blocks. */
    public static final Attribute BLOCK_INTERACTION_RANGE = new Attribute(4.5);

    private Attributes() {
    }
}
