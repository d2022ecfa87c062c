/*
 * Checks each dispenser activation against the world mutation guard, using the dispenser's own
 * position as the source. A refused source is audited under the dispenser key and the dispense is
 * cancelled.
 */
package com.daldanex.moveearth_addtional.mixin;

import com.daldanex.moveearth_addtional.analytics.provenance.MutationRejectionAudit;
import com.daldanex.moveearth_addtional.s2.provenance.WorldMutationGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DispenserBlock.class)
public abstract class DispenserActionSourceMixin {
    @Inject(method = "dispenseFrom", at = @At("HEAD"), cancellable = true)
    private void moveearth$sourceBeforeConsumption(
            ServerLevel level,
            BlockState state,
            BlockPos pos,
            CallbackInfo callback
    ) {
        // Injected at HEAD, so at this point nothing in dispenseFrom has run yet and a refused
        // dispense takes or uses no item.
        if (!WorldMutationGuard.fromBlock(level, pos).allowed()) {
            MutationRejectionAudit.rejected("dispenser", level, pos);
            callback.cancel();
        }
    }
}
