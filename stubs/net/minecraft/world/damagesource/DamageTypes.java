// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageTypes: the damage types the host deals,
// with their tags (other mods' stand-ins add theirs with register).
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public final class DamageTypes {
    private static final Map<ResourceKey<DamageType>, Holder.Reference<DamageType>> TYPES = new HashMap<>();

    public static final ResourceKey<DamageType> GENERIC = register(ResourceLocation.withDefaultNamespace("generic"), Set.of());
    public static final ResourceKey<DamageType> PLAYER_ATTACK = register(ResourceLocation.withDefaultNamespace("player_attack"), Set.of());
    public static final ResourceKey<DamageType> ARROW = register(ResourceLocation.withDefaultNamespace("arrow"), Set.of(DamageTypeTags.IS_PROJECTILE));
    public static final ResourceKey<DamageType> OUTSIDE_BORDER = register(ResourceLocation.withDefaultNamespace("outside_border"), Set.of());
    public static final ResourceKey<DamageType> EXPLOSION = register(ResourceLocation.withDefaultNamespace("explosion"), Set.of(DamageTypeTags.IS_EXPLOSION));

    private DamageTypes() {
    }

    /**
     * Minecraft's DamageTypes only holds keys, and holders come from the level's damage type
     * registry, which this static map imitates.
     */
    public static ResourceKey<DamageType> register(ResourceLocation id, Set<TagKey<DamageType>> tags) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, id);
        TYPES.put(key, new Holder.Reference<>(key, new DamageType(id.getPath(), tags)));
        return key;
    }

    public static Holder.Reference<DamageType> holder(ResourceKey<DamageType> key) {
        return TYPES.get(key);
    }
}
