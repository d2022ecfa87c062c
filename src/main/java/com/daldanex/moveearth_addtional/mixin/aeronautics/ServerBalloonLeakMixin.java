/*
 * Replaces the emptying time that ServerBalloon reads from its lifting gas type during gas updates
 * with a value from BalloonLeakPolicy. The gas type's own time is still passed in, along with the
 * balloon-holes config switch, the balloon's leak state, its capacity, its target volume and the
 * configured leak duration in seconds.
 */
package com.daldanex.moveearth_addtional.mixin.aeronautics;

import com.daldanex.moveearth_addtional.compat.aeronautics.BalloonLeakPolicy;
import com.daldanex.moveearth_addtional.config.AeronauticsSwivelConfig;

import dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.Balloon;
import dev.eriksonn.aeronautics.content.blocks.hot_air.lifting_gas.LiftingGasType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Lets BalloonLeakPolicy decide how long a leaking balloon takes to empty. */
@Pseudo
@Mixin(targets = "dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.ServerBalloon",
        remap = false)
public abstract class ServerBalloonLeakMixin {

    /**
     * Leak state and target gas volume of the target balloon, read on each redirected call.
     */
    @Shadow private boolean leaking;
    @Shadow private double totalTargetVolume;

    @Redirect(method = "updateGasAmounts",
            at = @At(value = "INVOKE",
                    target = "Ldev/eriksonn/aeronautics/content/blocks/hot_air/lifting_gas/"
                            + "LiftingGasType;getEmptyingTime()D"))
    private double moveearth$leakSlowly(LiftingGasType type) {
        // The original getEmptyingTime call still runs here, so the policy gets the upstream time
        // to fall back on.
        return BalloonLeakPolicy.emptyingTicks(
                AeronauticsSwivelConfig.balloonHolesEnabled(),
                type.getEmptyingTime(),
                leaking,
                ((Balloon) (Object) this).getCapacity(),
                totalTargetVolume,
                AeronauticsSwivelConfig.balloonLeakSeconds());
    }
}
