/*
 * Disables redstone triggering of wired fuzes, so onRedstoneSignal always returns false. When a
 * real signal reaches a fuze on the server, the placed-shell rules warn around that fuze.
 */
package com.daldanex.moveearth_addtional.mixin;

import com.daldanex.moveearth_addtional.compat.cbc.CbcPlacedShellRules;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "rbasamoyai.createbigcannons.munitions.fuzes.WiredFuzeItem", remap = false)
public abstract class CbcWiredFuzeMixin {
    @Inject(method = "onRedstoneSignal", at = @At("HEAD"), cancellable = true, remap = false)
    private void moveearth$disableWiredTrigger(
            ItemStack stack,
            Level level,
            BlockPos fuzePos,
            BlockState fuzeState,
            int strength,
            Direction inputDirection,
            CallbackInfoReturnable<Boolean> callback
    ) {
        // The refusal is set before the warning check, so the fuze stays refused even when no
        // warning is given.
        callback.setReturnValue(false);
        // Strength 0 means no signal, so signal-off updates and client calls give no warning. A
        // strength of 1 or more on a ServerLevel does warn.
        if (strength > 0 && level instanceof ServerLevel serverLevel) {
            CbcPlacedShellRules.warnNearby(serverLevel, fuzePos);
        }
    }
}
