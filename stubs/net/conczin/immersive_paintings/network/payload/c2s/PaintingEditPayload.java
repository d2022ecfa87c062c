// Stand-in for Immersive Paintings' PaintingEditPayload: a client asks to show another picture on a
// painting entity of the sender's level, known by its entity id.
package net.conczin.immersive_paintings.network.payload.c2s;

import net.conczin.immersive_paintings.entity.ImmersivePaintingEntity;
import net.conczin.immersive_paintings.network.payload.ImmersivePayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public record PaintingEditPayload(int entityId, ResourceLocation motive) implements ImmersivePayload {
    public void handle(Player player, ImmersivePayload.Runner runner) {
        runner.run(() -> {
            if (player.level().getEntity(entityId) instanceof ImmersivePaintingEntity painting) painting.setMotive(motive);
        });
    }
}
