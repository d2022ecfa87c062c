/*
 * Gives each Explosion a causal origin and exposes it, along with the explosion's level and damage
 * source, through ExplosionOrigin. The origin is captured when construction returns, from whatever
 * ActionContext is current at that point. Around both explode and finalizeExplosion, the origin
 * that WorldMutationGuard.explosionOrigin resolves for this explosion is pushed onto
 * ActionContext. Changes made in either phase are then attributed to it, even if the phase runs
 * after the creator's own scope has closed.
 */
package com.daldanex.moveearth_addtional.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.daldanex.moveearth_addtional.s2.provenance.ActionContext;
import com.daldanex.moveearth_addtional.s2.provenance.ExplosionOrigin;
import com.daldanex.moveearth_addtional.s2.provenance.WorldMutationGuard;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Explosion.class)
public abstract class WorldMutationExplosionMixin implements ExplosionOrigin {
    @Shadow @Final private Level level;
    @Shadow @Final private DamageSource damageSource;
    /**
     * Set once at construction. It may stay null if WorldMutationGuard.captureExplosionOrigin
     * returns null.
     */
    @Unique private Object moveearth$causalOrigin;
    @Unique private boolean moveearth$rejectionLogged;

    @Override public DamageSource moveearth$damageSource() { return damageSource; }
    @Override public Level moveearth$level() { return level; }
    /**
     * Returns true only on the first call for this explosion and false on every later call. A
     * rejection tied to one explosion is therefore reported once.
     */
    @Override public boolean moveearth$markRejectionLogged() {
        if (moveearth$rejectionLogged) return false;
        moveearth$rejectionLogged = true;
        return true;
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void moveearth$captureExactOrigin(CallbackInfo callback) {
        // If this runs more than once on the same instance, the null check keeps the first
        // capture. ActionContext.current() here is the context that was active where the explosion
        // was built.
        if (moveearth$causalOrigin == null) {
            moveearth$causalOrigin = WorldMutationGuard.captureExplosionOrigin((Explosion) (Object) this, ActionContext.current());
        }
    }

    @Override public Object moveearth$origin() { return moveearth$causalOrigin; }

    @WrapMethod(method = "explode")
    private void moveearth$traceBlast(Operation<Void> original) {
        // The origin is resolved through WorldMutationGuard rather than read from the field
        // directly.
        Object origin = WorldMutationGuard.explosionOrigin((Explosion) (Object) this);
        try (var scope = ActionContext.push(origin)) { original.call(); }
    }

    @WrapMethod(method = "finalizeExplosion")
    private void moveearth$traceAftermath(boolean particles, Operation<Void> original) {
        Object origin = WorldMutationGuard.explosionOrigin((Explosion) (Object) this);
        try (var scope = ActionContext.push(origin)) { original.call(particles); }
    }
}
