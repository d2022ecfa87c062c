/*
 * Screens painting uploads through PaintingUploadGate and tells the gate about each upload that
 * succeeds. The head check runs on the server player's upload request. A refusal is reported
 * through the payload's own error routine, and the handler returns null without registering
 * anything. After the original handler returns a non-null id, the gate records the upload.
 */
package com.daldanex.moveearth_addtional.mixin.paintings;

import com.daldanex.moveearth_addtional.compat.paintings.PaintingUploadGate;

import java.awt.image.BufferedImage;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Gates painting uploads through PaintingUploadGate and counts successful ones. */
@Pseudo
@Mixin(targets = "net.conczin.immersive_paintings.network.payload.c2s.PaintingRegisterPayload",
        remap = false)
public abstract class PaintingUploadLimitMixin {

    /**
     * One shared descriptor, so both injections target the same handle overload: player, image and
     * painting in, id out.
     */
    private static final String HANDLE =
            "handle(Lnet/minecraft/world/entity/player/Player;"
            + "Ljava/awt/image/BufferedImage;"
            + "Lnet/conczin/immersive_paintings/Painting;"
            + ")Lnet/minecraft/resources/ResourceLocation;";

    /**
     * Calls resolve to the target's own error reporter. Here it is always called with a null id,
     * since nothing was registered.
     */
    @Shadow private static void paintingRegisterError(Player player, String error,
                                                      ResourceLocation id) {
        // mixin stub body is always replaced
        throw new AssertionError();
    }

    @Inject(method = HANDLE, at = @At("HEAD"), cancellable = true, remap = false)
    private static void moveearth$gateUpload(Player player, BufferedImage image,
                                             @Coerce Object painting,
                                             CallbackInfoReturnable<ResourceLocation> callback) {
        // Non-server players, such as client-side dispatch, are neither gated nor counted.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        String refusal = PaintingUploadGate.refusal(serverPlayer);
        // A null refusal means the upload may proceed.
        if (refusal == null) return;
        paintingRegisterError(player, refusal, null);
        // Returning null ends the handler early. The null return also keeps the counting hook from
        // recording this attempt.
        callback.setReturnValue(null);
    }

    @Inject(method = HANDLE, at = @At("RETURN"), remap = false)
    private static void moveearth$countUpload(Player player, BufferedImage image,
                                              @Coerce Object painting,
                                              CallbackInfoReturnable<ResourceLocation> callback) {
        // Only a non-null id from the original handler counts as an upload, so refused or failed
        // registrations are not recorded.
        if (callback.getReturnValue() != null && player instanceof ServerPlayer serverPlayer) {
            PaintingUploadGate.uploaded(serverPlayer);
        }
    }
}
