// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType: a kind of damage, with the
// tags the data packs put it in.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

/**
 * Minecraft's record holds no tags; registries do.
 */
public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {
}
