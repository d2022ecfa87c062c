// Stand-in for Plasmo Voice's EntityIconStateExtractor: what voice icon to draw over a player the client
// draws; null draws none. The client asks it for each other player in its frame.
package su.plo.voice.client.render.voice;

import net.minecraft.world.entity.LivingEntity;

public final class EntityIconStateExtractor {
    private EntityIconStateExtractor() {
    }

    /** The icon of a player's voice, by the player's name. */
    public static Object extract(LivingEntity entity) {
        return "voice:" + entity.getUUID();
    }
}
