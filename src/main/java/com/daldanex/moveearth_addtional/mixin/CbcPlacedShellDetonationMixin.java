/*
 * Keeps placed fuzed shells from detonating where they sit by cancelling
 * detonateProjectileOnTheSpot. On the server it asks the placed-shell rules to warn around the
 * shell's position instead.
 */
package com.daldanex.moveearth_addtional.mixin;

import com.daldanex.moveearth_addtional.compat.cbc.CbcPlacedShellRules;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "rbasamoyai.createbigcannons.munitions.big_cannon.FuzedProjectileBlock", remap = false)
public abstract class CbcPlacedShellDetonationMixin {
    @Inject(
            method = "detonateProjectileOnTheSpot",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void moveearth$keepPlacedShellInert(
            Level level,
            BlockPos pos,
            BlockState state,
            Direction front,
            CallbackInfo callback
    ) {
        // Cancelling first means the detonation body never runs on either side, which leaves the
        // warning below as the only effect.
        callback.cancel();
        // The warning needs a ServerLevel, so client-level calls are cancelled without any
        // warning.
        if (level instanceof ServerLevel serverLevel) {
            CbcPlacedShellRules.warnNearby(serverLevel, pos);
        }
    }
}
