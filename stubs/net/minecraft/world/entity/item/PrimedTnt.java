// Stand-in for Minecraft's net.minecraft.world.entity.item.PrimedTnt: lit TNT, which explodes (radius 4)
// when its fuse runs out; the one who lit it owns the blast.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private final Entity owner;
    private int fuse;

    public PrimedTnt(Level level, double x, double y, double z, Entity owner) {
        super(EntityType.TNT, level);
        this.owner = owner;
        this.fuse = 80;
        setPos(x, y, z);
    }

    public Entity getOwner() {
        return owner;
    }

    public void setFuse(int fuse) {
        this.fuse = fuse;
    }

    @Override
    public void tick() {
        super.tick();
        if (--fuse > 0) return;
        discard();
        // Explodes on client levels too; the game explodes only on the server.
        level().explode(this, getX(), getY(), getZ(), 4.0F, Level.ExplosionInteraction.TNT);
    }
}
