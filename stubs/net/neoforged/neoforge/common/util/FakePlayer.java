// Stand-in for NeoForge's FakePlayer: a server player that machines and automation act as, with no
// person behind it.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * This subclass overrides nothing, so it acts as a plain server player, while NeoForge's fake
 * player is invulnerable and skips its tick.
 */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }
}
