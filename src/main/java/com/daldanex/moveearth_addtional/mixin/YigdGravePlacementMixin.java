/*
 * Tells YigdTerritoryCompat.placed about a grave block entity each time its component is set and
 * each time its position is updated. Both hooks run after the target method returns, so the
 * grave's new data or location is already in place.
 */
package com.daldanex.moveearth_addtional.mixin;

import com.b1n_ry.yigd.block.entity.GraveBlockEntity;
import com.daldanex.moveearth_addtional.compat.yigd.YigdTerritoryCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.b1n_ry.yigd.block.entity.GraveBlockEntity", remap = false)
public abstract class YigdGravePlacementMixin {
    @Inject(method = "setComponent", at = @At("RETURN"), remap = false)
    private void moveearth$bound(CallbackInfo callback) { YigdTerritoryCompat.placed((GraveBlockEntity) (Object) this); }

    /**
     * Relocation reuses the same placed call, which reads the grave's state after the move rather
     * than the level and pos arguments.
     */
    @Inject(method = "updatePosition", at = @At("RETURN"), remap = false)
    private void moveearth$relocated(ServerLevel level, BlockPos pos, CallbackInfo callback) {
        YigdTerritoryCompat.placed((GraveBlockEntity) (Object) this);
    }
}
