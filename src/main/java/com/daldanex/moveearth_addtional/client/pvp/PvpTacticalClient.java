/*
 * Keeps the client-side copy of the PvP tactical map, its painted texture and the latest list of
 * ally positions. accept() decodes a map packet, paints every cell into an image, releases the old
 * texture and registers the new one under one fixed id. A map with the same id and version is not
 * rebuilt. texture() returns null until a map is loaded, and logging out clears the map, the
 * texture and the allies.
 */
package com.daldanex.moveearth_addtional.client.pvp;

import com.mojang.blaze3d.platform.NativeImage;
import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpAllyPositionsPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpTacticalMapPacket;
import com.daldanex.moveearth_addtional.pvp.deploy.PvpTacticalMap;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/** PvP戦術マップのテクスチャと味方の位置をクライアント側で保持する。 */
@EventBusSubscriber(modid = "moveearth_addtional", value = Dist.CLIENT)
public final class PvpTacticalClient {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "moveearth_addtional", "pvp_tactical_map");
    /**
     * A contour line is drawn wherever a cell's height crosses a multiple of 4 compared with its
     * west or north neighbour.
     */
    private static final int CONTOUR_STEP = 4;
    /**
     * Base hologram tint in RGB for land cells.
     */
    private static final int HOLO = 0x2FD8FF;
    private static PvpTacticalMap map;
    private static DynamicTexture texture;
    /**
     * Kept as an immutable copy; empty until the first update and again after logout.
     */
    private static List<S2C_PvpAllyPositionsPacket.Ally> allies = List.of();

    private PvpTacticalClient() {}

    public static PvpTacticalMap map() {
        return map;
    }

    public static ResourceLocation texture() {
        // Null tells callers that no map texture is registered yet.
        return texture == null ? null : TEXTURE;
    }

    public static List<S2C_PvpAllyPositionsPacket.Ally> allies() {
        return allies;
    }

    public static void updateAllies(List<S2C_PvpAllyPositionsPacket.Ally> next) {
        // List.copyOf rejects null elements and shields this list from later changes by the
        // caller.
        allies = List.copyOf(next);
    }

    public static void accept(S2C_PvpTacticalMapPacket packet) {
        // The same map id and version with a live texture means nothing has changed, so decoding
        // and uploading are skipped.
        if (map != null && map.mapId().equals(packet.mapId())
                && map.version() == packet.version() && texture != null) return;
        PvpTacticalMap next;
        try {
            next = PvpTacticalMap.fromCompressed(packet.mapId(), packet.version(), packet.originX(),
                    packet.originZ(), packet.cellSize(), packet.width(), packet.depth(), packet.baseY(),
                    packet.data());
        } catch (IllegalArgumentException corrupt) {
            // On a damaged packet the current map and texture are left in place.
            Moveearth_addtional.LOGGER.warn("Ignoring a damaged PvP tactical map: {}", corrupt.getMessage());
            return;
        }
        NativeImage image = new NativeImage(next.width(), next.depth(), true);
        for (int z = 0; z < next.depth(); z++) {
            // Image rows follow z and columns follow x, one pixel per map cell.
            for (int x = 0; x < next.width(); x++) image.setPixelRGBA(x, z, abgr(paint(next, x, z)));
        }
        // The old texture is released before the new one is registered under the same id.
        release();
        map = next;
        texture = new DynamicTexture(image);
        Minecraft.getInstance().getTextureManager().register(TEXTURE, texture);
    }

    /** @return 0xAARRGGBB */
    static int paint(PvpTacticalMap map, int x, int z) {
        int id = map.color(x, z);
        // Cells with colour id 0 get a dim, translucent fill.
        if (id == 0) return 0x60061420;
        int rgb = MapColor.byId(id).col;
        int r = (rgb >> 16) & 255;
        int g = (rgb >> 8) & 255;
        int b = rgb & 255;
        // Weighted luminance from 0 to 1, used to make brighter terrain glow more.
        float light = (0.30F * r + 0.59F * g + 0.11F * b) / 255.0F;

        int height = map.height(x, z);
        int west = x > 0 ? map.height(x - 1, z) : height;
        int north = z > 0 ? map.height(x, z - 1) : height;
        // Relief shading: each block higher than the west or north neighbour adds 7%. Height 70
        // with west 68 and north 70 gives 1.14. Edge cells compare against themselves.
        float shade = clamp(1.0F + (height - west) * 0.07F + (height - north) * 0.07F, 0.55F, 1.45F);

        boolean water = id == MapColor.WATER.id;
        int holo = water ? 0x1B5FD6 : HOLO;
        // Water uses a fixed glow; land glow ranges from 0.25 for black up to 1.0 for white.
        float glow = water ? 0.45F : 0.25F + 0.75F * light;
        // 22% of the cell's own map colour shows through the tint.
        float keep = 0.22F;
        // For land with light 1 and shade 1, red = 47 * 1 * 0.78 + 255 * 0.22, about 93.
        int outR = channel((((holo >> 16) & 255) * glow * (1.0F - keep) + r * keep) * shade);
        int outG = channel((((holo >> 8) & 255) * glow * (1.0F - keep) + g * keep) * shade);
        int outB = channel(((holo & 255) * glow * (1.0F - keep) + b * keep) * shade);

        // floorDiv keeps the bands correct for negative heights: heights 8 and 7 fall in bands 2
        // and 1, and heights -1 and 0 fall in bands -1 and 0.
        boolean contour = Math.floorDiv(height, CONTOUR_STEP) != Math.floorDiv(west, CONTOUR_STEP)
                || Math.floorDiv(height, CONTOUR_STEP) != Math.floorDiv(north, CONTOUR_STEP);
        if (contour && !water) {
            outR = channel(outR + 70);
            outG = channel(outG + 90);
            outB = channel(outB + 90);
        }
        // Every painted land or water cell gets the same alpha of 0xE8.
        return 0xE8_000000 | (outR << 16) | (outG << 8) | outB;
    }

    /**
     * Swaps red and blue for NativeImage's ABGR layout; 0xE8112233 becomes 0xE8332211.
     */
    private static int abgr(int argb) {
        return (argb & 0xFF00FF00) | ((argb & 255) << 16) | ((argb >> 16) & 255);
    }

    private static int channel(float value) {
        // Rounds, then clamps to a byte, so the contour boost cannot overflow into the next
        // channel.
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Frees the registered texture; calling it with no texture does nothing.
     */
    private static void release() {
        if (texture != null) {
            Minecraft.getInstance().getTextureManager().release(TEXTURE);
            texture = null;
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        release();
        map = null;
        allies = List.of();
    }
}
