// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property: a named property
// of a block state, written in saved blocks by the name of its value.
package net.minecraft.world.level.block.state.properties;

import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract String getName(T value);

    public abstract Optional<T> getValue(String name);
}
