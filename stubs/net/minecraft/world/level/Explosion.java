// Stand-in for Minecraft's net.minecraft.world.level.Explosion: a blast at a point in a level. explode
// finds the blocks it breaks (every breakable block within the radius, for a blast that breaks blocks)
// and the entities it reaches (within twice the radius), lets the mods change both lists
// (ExplosionEvent.Detonate), and hurts the entities; finalizeExplosion breaks the blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final DamageSource damageSource;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean breaksBlocks;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, DamageSource damageSource, double x, double y, double z, float radius,
            boolean breaksBlocks) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource != null ? damageSource
                : new DamageSource(DamageTypes.holder(DamageTypes.EXPLOSION), source, source);
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.breaksBlocks = breaksBlocks;
    }

    public Explosion(Level level, DamageSource damageSource, double x, double y, double z, float radius) {
        this(level, null, damageSource, x, y, z, radius, true);
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public Entity getDirectSourceEntity() {
        return source;
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    public void explode() {
        int reach = (int) Math.ceil(radius);
        BlockPos center = BlockPos.containing(x, y, z);
        if (breaksBlocks) {
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dy = -reach; dy <= reach; dy++) {
                    for (int dz = -reach; dz <= reach; dz++) {
                        BlockPos pos = center.offset(dx, dy, dz);
                        BlockState state = level.getBlockState(pos);
                        // Ignores blast resistance, so obsidian breaks too; the game casts rays
                        // that resistant blocks stop.
                        if (dx * dx + dy * dy + dz * dz <= radius * radius && !state.isAir()
                                && state.getDestroySpeed(level, pos) >= 0.0F) toBlow.add(pos);
                    }
                }
            }
        }
        List<Entity> reached = new ArrayList<>(level.entitiesWithin(center(), radius * 2.0));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, reached));
        // Flat damage of twice the radius; the game lessens it with distance and cover.
        for (Entity entity : reached) entity.hurt(damageSource, radius * 2.0F);
    }

    public void finalizeExplosion(boolean spawnParticles) {
        // Removes without drops; the game drops the blocks' loot.
        for (BlockPos pos : toBlow) level.removeBlock(pos, false);
    }
}
