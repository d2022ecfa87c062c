/*
 * Stops three Create Big Cannons explosion types from editing blocks on the server by cancelling
 * their editBlock at its head. Server terrain is left untouched by these blasts, while
 * client-level calls still run.
 */
package com.daldanex.moveearth_addtional.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = {
        "rbasamoyai.createbigcannons.munitions.ShellExplosion",
        "rbasamoyai.createbigcannons.munitions.ImpactExplosion",
        "rbasamoyai.createbigcannons.munitions.big_cannon.mortar_stone.MortarStoneExplosion"
}, remap = false)
public abstract class CbcExplosionTransformSourceMixin {
    @Inject(method = "editBlock", at = @At("HEAD"), cancellable = true, remap = false)
    private void moveearth$skipServerBlockEdit(
            Level level,
            BlockPos pos,
            BlockState state,
            FluidState fluid,
            float remainingPower,
            CallbackInfo callback
    ) {
        // Only server levels are cancelled, so on a client level the original editBlock still
        // runs. Cancelling at HEAD skips the whole method body, including any use of
        // remainingPower.
        if (level instanceof ServerLevel) callback.cancel();
    }
}
