// Stand-in for Create Big Cannons' AbstractCannonProjectile: a fired shell entity, ticked by its level.
package rbasamoyai.createbigcannons.munitions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractCannonProjectile extends Entity {
    protected AbstractCannonProjectile(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
    }
}
