/*
 * Replaces the result of the shell's Sable sub-level collision callback with NONE. A shell hitting
 * a physics body is then handled as an ordinary collision, without this callback's own impact
 * logic.
 */
package com.daldanex.moveearth_addtional.mixin;

import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;

import net.minecraft.core.BlockPos;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "rbasamoyai.createbigcannons.compat.sable.ShellSubLevelImpactCallback", remap = false)
public abstract class CbcShellPhysicsImpactMixin {
    /**
     * Returning at HEAD skips the callback body for every hit, whatever the positions, hit vector
     * or velocity.
     */
    @Inject(method = "sable$onCollision", at = @At("HEAD"), cancellable = true, remap = false)
    private void moveearth$keepNormalCollision(
            BlockPos sourcePos,
            BlockPos shipPos,
            Vector3d hitVec,
            double velocity,
            CallbackInfoReturnable<BlockSubLevelCollisionCallback.CollisionResult> callback
    ) { callback.setReturnValue(BlockSubLevelCollisionCallback.CollisionResult.NONE); }
}
