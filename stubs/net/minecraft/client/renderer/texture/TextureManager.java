// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager: the client's textures
// by location, which GuiGraphics.blit draws from.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    public void register(ResourceLocation location, DynamicTexture texture) {
        textures.put(location, texture);
    }

    public void release(ResourceLocation location) {
        textures.remove(location);
    }

    /** Null for a location with no texture. */
    public DynamicTexture getTexture(ResourceLocation location) {
        // The game's manager never gives null here: it loads an unknown location from resources.
        return textures.get(location);
    }
}
