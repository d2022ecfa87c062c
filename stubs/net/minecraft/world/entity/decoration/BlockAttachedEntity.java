// Stand-in for Minecraft's net.minecraft.world.entity.decoration.BlockAttachedEntity: something hung on
// a block (a painting, a leash knot), which any damage pulls down.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class BlockAttachedEntity extends Entity {
    protected BlockAttachedEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        // Only discards; the game also drops the hanging item, on the server.
        discard();
        return true;
    }
}
