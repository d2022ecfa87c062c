// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: a kind of data an item
// stack may carry.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
