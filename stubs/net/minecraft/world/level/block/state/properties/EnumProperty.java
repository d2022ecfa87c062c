// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.EnumProperty: a property
// whose values are an enum's constants, named in lower case.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final Class<T> type;

    private EnumProperty(String name, Class<T> type) {
        super(name);
        this.type = type;
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type) {
        return new EnumProperty<>(name, type);
    }

    @Override
    public String getName(T value) {
        // Minecraft names values by their StringRepresentable serialized name; here the constant's
        // lower-case name stands in.
        return value.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public Optional<T> getValue(String name) {
        return Arrays.stream(type.getEnumConstants()).filter(value -> getName(value).equals(name)).findFirst();
    }
}
