/*
 * Makes the block impact transformation return its input state unchanged, so projectile impacts
 * never turn one block into another.
 */
package com.daldanex.moveearth_addtional.mixin;

import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "rbasamoyai.createbigcannons.block_hit_effects.BlockImpactTransformationHandler", remap = false)
public abstract class CbcTerrainTransformationMixin {
    /**
     * Setting the return value to the argument itself short-circuits the lookup for every block
     * state, including states that would otherwise be transformed.
     */
    @Inject(method = "transformBlock", at = @At("HEAD"), cancellable = true, remap = false)
    private static void moveearth$keepOriginalTerrain(
            BlockState original,
            CallbackInfoReturnable<BlockState> callback
    ) { callback.setReturnValue(original); }
}
