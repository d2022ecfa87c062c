/*
 * Runs each tick of cannon projectiles and projectile bursts inside an action context keyed to the
 * projectile instance, so world changes made during that tick can be traced back to it.
 */
package com.daldanex.moveearth_addtional.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.daldanex.moveearth_addtional.s2.provenance.ActionContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = {
        "rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile",
        "rbasamoyai.createbigcannons.munitions.fragment_burst.CBCProjectileBurst"
}, remap = false)
public abstract class CbcProjectileSourceContextMixin {
    @WrapMethod(method = "tick", remap = false)
    private void moveearth$exactProjectileFrame(Operation<Void> original) {
        // The projectile itself is pushed as the source, and try-with-resources closes the scope
        // after the tick, even if the tick throws.
        try (ActionContext.Scope ignored = ActionContext.push(this)) {
            original.call();
        }
    }
}
