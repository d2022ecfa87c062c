// Stand-in for TACZ's bullet entity: only its type is read (a bullet as the direct damage entity).
package com.tacz.guns.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityKineticBullet extends Entity {
    public EntityKineticBullet(EntityType<?> type, Level level) {
        super(type, level);
    }
}
