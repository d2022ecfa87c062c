/*
 * Checks an incoming painting edit request on the server thread before the painting mod applies
 * it. The painting is found by the payload's entity id in the sender's level. If PaintingEditGuard
 * refuses the edit, a warning is logged and the original handler is cancelled.
 */
package com.daldanex.moveearth_addtional.mixin.paintings;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.compat.paintings.PaintingEditGuard;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels painting edits that PaintingEditGuard does not allow. */
@Pseudo
@Mixin(targets = "net.conczin.immersive_paintings.network.payload.c2s.PaintingEditPayload",
        remap = false)
public abstract class PaintingEditGuardMixin {

    /**
     * Accessor on the payload giving the id of the painting entity to edit.
     */
    @Shadow public abstract int entityId();

    /**
     * Coerce lets the runner, a type from the painting mod, be taken as a plain Object.
     */
    @Inject(method = "handle(Lnet/minecraft/world/entity/player/Player;"
            + "Lnet/conczin/immersive_paintings/network/payload/ImmersivePayload$Runner;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void moveearth$guardEdit(Player player, @Coerce Object runner, CallbackInfo callback) {
        if (!(player instanceof ServerPlayer serverPlayer)) return; // client dispatch
        // When called from another thread, this returns without any check here.
        if (!serverPlayer.server.isSameThread()) return; // only checked on the server thread
        Entity painting = serverPlayer.level().getEntity(entityId());
        // An id with no entity in this level is left to the original handler.
        if (painting == null) return;
        if (PaintingEditGuard.mayEdit(serverPlayer, painting)) return;
        // Names the player, the painting UUID and its block position so refused edits can be
        // traced.
        Moveearth_addtional.LOGGER.warn(
                "{} tried to edit painting {} at {} without the land's leave",
                serverPlayer.getGameProfile().getName(), painting.getUUID(),
                painting.blockPosition().toShortString());
        callback.cancel();
    }
}
