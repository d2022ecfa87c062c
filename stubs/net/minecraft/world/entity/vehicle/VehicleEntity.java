// Stand-in for Minecraft's net.minecraft.world.entity.vehicle.VehicleEntity: a boat or minecart, which
// hits break.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class VehicleEntity extends Entity {
    protected VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        // Any hit breaks it; the game breaks it once damage builds up.
        discard();
        return true;
    }
}
