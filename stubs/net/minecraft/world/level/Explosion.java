// Stand-in for Minecraft's net.minecraft.world.level.Explosion: a blast at a point in a level.
package net.minecraft.world.level;

import net.minecraft.world.damagesource.DamageSource;

public class Explosion {
    private final Level level;
    private final DamageSource damageSource;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;

    public Explosion(Level level, DamageSource damageSource, double x, double y, double z, float radius) {
        this.level = level;
        this.damageSource = damageSource;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }
}
