// Stand-in for Minecraft's net.minecraft.world.entity.item.FallingBlockEntity: a block falling (sand,
// gravel).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FallingBlockEntity extends Entity {
    public FallingBlockEntity(EntityType<?> type, Level level) {
        // Holds no block state, unlike the game's falling block.
        super(type, level);
    }
}
