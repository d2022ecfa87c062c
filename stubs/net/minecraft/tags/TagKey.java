// Stand-in for Minecraft's net.minecraft.tags.TagKey: a named group of a registry's entries.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation registry, ResourceLocation location) {
    public static <T> TagKey<T> create(ResourceKey<?> registry, ResourceLocation location) {
        // Keeps the registry's id, not Minecraft's ResourceKey.
        return new TagKey<>(registry.location(), location);
    }
}
