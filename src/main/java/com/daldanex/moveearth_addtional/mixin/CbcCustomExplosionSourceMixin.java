/*
 * Wraps the custom explosion handler of Create Big Cannons so its whole body runs inside an action
 * context whose origin comes from the explosion. Code that reads the action context during that
 * handling therefore sees where the blast started.
 */
package com.daldanex.moveearth_addtional.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.daldanex.moveearth_addtional.s2.provenance.ActionContext;
import com.daldanex.moveearth_addtional.s2.provenance.WorldMutationGuard;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "rbasamoyai.createbigcannons.CreateBigCannons", remap = false)
public abstract class CbcCustomExplosionSourceMixin {
    @WrapMethod(method = "handleCustomExplosion", remap = false)
    private static void moveearth$exactExplosionFrame(Level level, Explosion explosion, Operation<Void> original) {
        // Try-with-resources closes the scope whether the original handler returns or throws, so
        // the pushed origin stays tied to this one call.
        try (ActionContext.Scope ignored = ActionContext.push(
            WorldMutationGuard.explosionOrigin(explosion)
        )) {
            original.call(level, explosion);
        }
    }
}
