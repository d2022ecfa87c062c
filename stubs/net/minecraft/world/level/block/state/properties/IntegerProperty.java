// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.IntegerProperty: a number
// from min to max.
package net.minecraft.world.level.block.state.properties;

import java.util.Optional;

public class IntegerProperty extends Property<Integer> {
    private final int min;
    private final int max;

    private IntegerProperty(String name, int min, int max) {
        super(name);
        this.min = min;
        this.max = max;
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    @Override
    public String getName(Integer value) {
        return value.toString();
    }

    @Override
    public Optional<Integer> getValue(String name) {
        // Accepts only one or two digits; Minecraft parses any integer, then checks the range.
        return name.matches("\\d{1,2}") && Integer.parseInt(name) >= min && Integer.parseInt(name) <= max
                ? Optional.of(Integer.parseInt(name)) : Optional.empty();
    }
}
