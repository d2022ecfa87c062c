/*
 * Wraps piston block events so that on the server the piston's position is first checked by the
 * world mutation guard. A refused piston is audited and the event reports false. An allowed one
 * runs inside an action context carrying that source, so block moves during the event carry the
 * piston's origin.
 */
package com.daldanex.moveearth_addtional.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.daldanex.moveearth_addtional.analytics.provenance.MutationRejectionAudit;
import com.daldanex.moveearth_addtional.s2.provenance.ActionContext;
import com.daldanex.moveearth_addtional.s2.provenance.ActionSource;
import com.daldanex.moveearth_addtional.s2.provenance.WorldMutationGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(PistonBaseBlock.class)
public abstract class PistonActionSourceMixin {
    @WrapMethod(method = "triggerEvent")
    private boolean moveearth$pistonOrigin(
            BlockState state,
            Level level,
            BlockPos pos,
            int type,
            int param,
            Operation<Boolean> original
    ) {
        if (level instanceof ServerLevel serverLevel) {
            ActionSource source = WorldMutationGuard.fromBlock(serverLevel, pos);
            // Returning false without calling the original means the piston event is not carried
            // out at all.
            if (!source.allowed()) {
                MutationRejectionAudit.rejected("piston.trigger", level, pos);
                return false;
            }
            // The same source that passed the check is pushed, and the scope is closed after the
            // original returns or throws.
            try (ActionContext.Scope ignored = ActionContext.push(source)) {
                return original.call(state, level, pos, type, param);
            }
        }
        // Client levels skip both the guard and the context, and run the event as is.
        return original.call(state, level, pos, type, param);
    }
}
