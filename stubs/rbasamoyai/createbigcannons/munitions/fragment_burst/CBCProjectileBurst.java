// Stand-in for Create Big Cannons' CBCProjectileBurst: the fragments of a burst shell, ticked as one
// entity.
package rbasamoyai.createbigcannons.munitions.fragment_burst;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CBCProjectileBurst extends Entity {
    public CBCProjectileBurst(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
    }
}
