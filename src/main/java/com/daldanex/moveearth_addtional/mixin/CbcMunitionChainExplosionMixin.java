/*
 * Cancels the block-explode hook on projectile, powder charge and big cartridge blocks, so an
 * explosion reaching one of these munition blocks does not run that block's own explosion
 * handling.
 */
package com.daldanex.moveearth_addtional.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = {
        "rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock",
        "rbasamoyai.createbigcannons.munitions.big_cannon.propellant.PowderChargeBlock",
        "rbasamoyai.createbigcannons.munitions.big_cannon.propellant.BigCartridgeBlock"
}, remap = false)
public abstract class CbcMunitionChainExplosionMixin {
    // The cancel has no condition. It applies on client and server alike and to every explosion
    // whatever its source, so no chain detonation starts through this hook.
    @Inject(
            method = "createbigcannons$onBlockExplode",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void moveearth$stopSecondaryExplosion(
            Level level,
            BlockPos pos,
            BlockState state,
            Explosion explosion,
            CallbackInfo callback
    ) { callback.cancel(); }
}
