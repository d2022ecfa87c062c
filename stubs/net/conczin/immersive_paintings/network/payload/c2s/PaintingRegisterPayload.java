// Stand-in for Immersive Paintings' PaintingRegisterPayload: a client uploads a picture, which the
// server registers under a new id (or refuses, telling the player why).
package net.conczin.immersive_paintings.network.payload.c2s;

import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.conczin.immersive_paintings.Painting;
import net.conczin.immersive_paintings.network.payload.ImmersivePayload;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public record PaintingRegisterPayload(Painting painting) implements ImmersivePayload {
    /** The registered pictures, by id, for the JVM's lifetime. */
    private static final Map<ResourceLocation, Painting> REGISTERED = new LinkedHashMap<>();

    /** The new picture's id; null when it was refused. */
    public static ResourceLocation handle(Player player, BufferedImage image, Painting painting) {
        if (image.getWidth() != painting.width() * 16 || image.getHeight() != painting.height() * 16) {
            paintingRegisterError(player, "bad_size", null);
            return null;
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("immersive_paintings",
                player.getScoreboardName().toLowerCase(Locale.ROOT) + "/" + (REGISTERED.size() + 1));
        REGISTERED.put(id, painting);
        return id;
    }

    private static void paintingRegisterError(Player player, String error, ResourceLocation id) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendSystemMessage(Component.translatable("immersive_paintings.error." + error));
        }
    }
}
