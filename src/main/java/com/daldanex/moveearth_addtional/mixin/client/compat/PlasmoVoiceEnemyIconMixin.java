/*
 * On the client, blanks the voice icon that would be drawn over another player while a PvP match
 * runs, unless PvpClientState counts that player as an ally.
 */
package com.daldanex.moveearth_addtional.mixin.client.compat;

import com.daldanex.moveearth_addtional.client.pvp.PvpClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hides voice icons of non-allied players while a PvP match is active. */
@Pseudo
@Mixin(targets = "su.plo.voice.client.render.voice.EntityIconStateExtractor", remap = false)
public abstract class PlasmoVoiceEnemyIconMixin {

    /**
     * Static because the target method is static. A null return stands in for the extracted icon
     * state, and require = 0 lets the mod load even if this method is not found.
     */
    @Inject(method = "extract", at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private static void moveearth$hideEnemyIconsInPvp(LivingEntity entity,
                                                      CallbackInfoReturnable<Object> callback) {
        // Non-player entities always keep their icons.
        if (!(entity instanceof Player player)) return;
        if (!PvpClientState.isMatchActive()) return;
        Minecraft minecraft = Minecraft.getInstance();
        // If there is no local player yet, this check is skipped and only the ally test decides.
        if (minecraft.player != null
                && player.getUUID().equals(minecraft.player.getUUID())) {
            return; // our own icon is never hidden
        }
        if (!PvpClientState.isAlly(player.getUUID())) callback.setReturnValue(null);
    }
}
