// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute: a trait of living
// entities with its base value (no modifiers change it in the stand-in host).
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;

    public Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
