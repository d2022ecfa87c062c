// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: the fluid in a block space.
// Water is the only fluid of the stand-in host.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public class FluidState {
    public static final FluidState EMPTY = new FluidState(false, false);
    private final boolean water;
    private final boolean source;

    public FluidState(boolean source) {
        this(true, source);
    }

    private FluidState(boolean water, boolean source) {
        this.water = water;
        this.source = source;
    }

    public boolean is(TagKey<Fluid> tag) {
        return water && tag.equals(FluidTags.WATER);
    }

    public boolean isSource() {
        return water && source;
    }
}
