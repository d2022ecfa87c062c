// Stand-in for TACZ's bullet entity: a bullet from a gun, whose hit is offered to the mods
// (EntityHurtByGunEvent.Pre) and then hurts as bullet damage (tag tacz:bullets) from the shooter.
package com.tacz.guns.entity;

import java.util.Set;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;

public class EntityKineticBullet extends Entity {
    private static final ResourceKey<DamageType> BULLET = DamageTypes.register(ResourceLocation.fromNamespaceAndPath("tacz", "bullet"),
            Set.of(DamageTypeTags.IS_PROJECTILE, TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("tacz", "bullets"))));

    private LivingEntity shooter;

    public EntityKineticBullet(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setShooter(LivingEntity shooter) {
        this.shooter = shooter;
    }

    /** True when the hit dealt damage. */
    public boolean hit(Entity target) {
        // The bullet is discarded before the event is posted, so even a canceled hit ends it; TACZ
        // bullets can pierce.
        discard();
        if (NeoForge.EVENT_BUS.post(new EntityHurtByGunEvent.Pre(this, target, shooter)).isCanceled()) return false;
        // Damage is fixed at 5 here; TACZ takes it from the gun's data.
        return target.hurt(new DamageSource(DamageTypes.holder(BULLET), this, shooter), 5.0F);
    }
}
