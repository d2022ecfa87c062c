// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: the kind of damage, what hit
// (the direct entity, such as a projectile) and who caused it. Without a kind given, a player's hit is
// player_attack and anything else generic.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Entity directEntity, Entity causingEntity) {
        // Minecraft's DamageSource always takes a damage type; this stub picks player_attack when
        // a player caused the hit, else generic.
        this(DamageTypes.holder(causingEntity instanceof Player ? DamageTypes.PLAYER_ATTACK : DamageTypes.GENERIC),
                directEntity, causingEntity);
    }

    public Holder<DamageType> typeHolder() {
        return type;
    }

    public boolean is(TagKey<DamageType> tag) {
        return type.value().tags().contains(tag);
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public Entity getEntity() {
        return causingEntity;
    }
}
