/*
 * Guards damage to armor stands, attached decorations, item frames, vehicles and dropped items. On
 * the server, hurt asks the world mutation guard whether the damage source may affect this object.
 * If it may not, the rejection is recorded at the object's block position and hurt reports no
 * damage.
 */
package com.daldanex.moveearth_addtional.mixin;

import com.daldanex.moveearth_addtional.analytics.provenance.MutationRejectionAudit;
import com.daldanex.moveearth_addtional.s2.provenance.WorldMutationGuard;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = {
        "net.minecraft.world.entity.decoration.ArmorStand",
        "net.minecraft.world.entity.decoration.BlockAttachedEntity",
        "net.minecraft.world.entity.decoration.ItemFrame",
        "net.minecraft.world.entity.vehicle.VehicleEntity",
        "net.minecraft.world.entity.item.ItemEntity"
})
public abstract class ObjectDamageSourceMixin {
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void moveearth$requireObjectAttackSource(
            DamageSource source,
            float amount,
            CallbackInfoReturnable<Boolean> callback
    ) {
        // The double cast lets this mixin class, which is not declared as an Entity, reach the
        // target's level and position.
        Entity target = (Entity) (Object) this;
        // Client-side calls always pass through, and the guard is consulted only on the server.
        if (!target.level().isClientSide
                && !WorldMutationGuard.allowsObjectDamage(source, target)) {
            MutationRejectionAudit.rejected("object.damage", target.level(), target.blockPosition());
            callback.setReturnValue(false);
        }
    }
}
