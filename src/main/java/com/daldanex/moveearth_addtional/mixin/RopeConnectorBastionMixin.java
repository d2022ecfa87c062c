/*
 * Before a thrown rope connector handles a block hit on the server, asks RemoteBlockPlacement
 * whether the block may be placed there and aborts the hit if not. Refusals go through the
 * projectile's own failure routine, with a translated message.
 */
package com.daldanex.moveearth_addtional.mixin;

import com.daldanex.moveearth_addtional.s2.territory.RemoteBlockPlacement;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Refuses rope connector placements that RemoteBlockPlacement rejects. */
@Pseudo
@Mixin(targets = "net.sprocketgames.create_aeronautics_throwable_rope_connector."
        + "entity.ThrowableRopeConnectorProjectile", remap = false)
public abstract class RopeConnectorBastionMixin {

    /**
     * Non-null when the connector was fired from a mounted source. It sets the launched flag and
     * is the origin passed when no player owns the shot.
     */
    @Shadow(remap = false) private BlockPos mountedSourcePos;

    @Shadow(remap = false) private void failAndReturn(Component reason) {
        throw new AssertionError();
    }

    @Inject(method = "onHitBlock", at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private void moveearth$keepOutOfBastions(BlockHitResult result, CallbackInfo callback) {
        Projectile self = (Projectile) (Object) this;
        // Client-side hits are left to the original handler unchecked.
        if (!(self.level() instanceof ServerLevel level)) return;
        ServerPlayer shooter = self.getOwner() instanceof ServerPlayer player ? player : null;
        // The cell beside the face that was hit: hitting the UP face of 5,64,5 gives 5,65,5.
        BlockPos placePos = result.getBlockPos().relative(result.getDirection());
        boolean launched = mountedSourcePos != null;
        // The source position is passed only when there is no player shooter, so the check has
        // either a player or an origin to test.
        if (!RemoteBlockPlacement.refused(
                level, shooter, shooter == null ? mountedSourcePos : null, placePos, launched)) {
            return;
        }
        failAndReturn(Component.translatable("message.moveearth_addtional.bastion.block_place"));
        // Cancelling at HEAD skips the whole original onHitBlock body.
        callback.cancel();
    }
}
