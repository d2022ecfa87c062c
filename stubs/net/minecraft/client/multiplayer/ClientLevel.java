// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the local client's copy of the
// dimension its player is in. The players it knows are the server level's, as the server sends them.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel source;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
        this.source = null;
    }

    public ClientLevel(ServerLevel source) {
        super(source.dimension());
        this.source = source;
    }

    public List<? extends Player> players() {
        return source == null ? List.of() : source.players();
    }

    public Player getPlayerByUUID(UUID id) {
        return players().stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }
}
