// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Arrow: an arrow, which hurts what it
// hits as arrow damage from its shooter, and is gone.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Arrow extends Projectile {
    public Arrow(Level level, Entity shooter) {
        super(EntityType.ARROW, level);
        setOwner(shooter);
        setPos(shooter.getX(), shooter.getY() + 1.5, shooter.getZ());
    }

    /** True when the hit dealt damage. */
    public boolean hit(Entity target) {
        discard();
        // Fixed 2 damage; the game scales arrow damage with the arrow's speed.
        return target.hurt(new DamageSource(DamageTypes.holder(DamageTypes.ARROW), this, getOwner()), 2.0F);
    }
}
