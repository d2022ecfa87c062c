// Stand-in for TACZ's EntityHurtByGunEvent: a bullet is about to hurt an entity (Pre); canceled, it
// does not.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Unlike TACZ's event, this carries no damage amount, headshot flag or gun id, and has no Post
 * subclass.
 */
public abstract class EntityHurtByGunEvent extends Event {
    private final Entity bullet;
    private final Entity hurtEntity;
    private final LivingEntity attacker;

    protected EntityHurtByGunEvent(Entity bullet, Entity hurtEntity, LivingEntity attacker) {
        this.bullet = bullet;
        this.hurtEntity = hurtEntity;
        this.attacker = attacker;
    }

    public Entity getBullet() {
        return bullet;
    }

    public Entity getHurtEntity() {
        return hurtEntity;
    }

    public LivingEntity getAttacker() {
        return attacker;
    }

    public static class Pre extends EntityHurtByGunEvent implements ICancellableEvent {
        public Pre(Entity bullet, Entity hurtEntity, LivingEntity attacker) {
            super(bullet, hurtEntity, attacker);
        }
    }
}
