// Stand-in for Create's AbstractContraptionEntity: blocks moving together as one entity.
package com.simibubi.create.content.contraptions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Holds no contraption and no blocks, unlike Create's entity, which carries the blocks it has
 * assembled.
 */
public abstract class AbstractContraptionEntity extends Entity {
    protected AbstractContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
