/*
 * Forces canDetonate on fuzed block entities to return false at its head, so a placed shell's fuze
 * never reports that it may detonate.
 */
package com.daldanex.moveearth_addtional.mixin;

import java.util.function.Predicate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity", remap = false)
public abstract class CbcPlacedShellBlockTickMixin {
    /**
     * The permission predicate is ignored, and because the body never runs, the check reads and
     * changes no fuze state.
     */
    @Inject(method = "canDetonate", at = @At("HEAD"), cancellable = true, remap = false)
    private void moveearth$disablePlacedFuzeTick(
            Predicate<?> explosionPermission,
            CallbackInfoReturnable<Boolean> callback
    ) { callback.setReturnValue(false); }
}
