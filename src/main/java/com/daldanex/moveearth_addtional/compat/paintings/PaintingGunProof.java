/*
 * Makes entities in the immersive_paintings namespace invulnerable when the damage comes directly
 * from a kinetic bullet entity. It does this by marking the invulnerability check event; any other
 * source is left to the normal check.
 */
package com.daldanex.moveearth_addtional.compat.paintings;

import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;

@EventBusSubscriber(modid = "moveearth_addtional")
public final class PaintingGunProof {
    private static final String NAMESPACE = "immersive_paintings";

    private PaintingGunProof() {
    }

    @SubscribeEvent
    public static void onInvulnerabilityCheck(EntityInvulnerabilityCheckEvent event) {
        // The direct entity is the bullet itself, not the shooter.
        if (!(event.getSource().getDirectEntity() instanceof EntityKineticBullet)) return;
        if (!NAMESPACE.equals(BuiltInRegistries.ENTITY_TYPE
                .getKey(event.getEntity().getType()).getNamespace())) return;
        event.setInvulnerable(true);
    }
}
