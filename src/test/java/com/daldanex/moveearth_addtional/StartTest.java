/*
 * Checks that loading yields the mod's id and that its event subscriber changes damage rules. An
 * entity typed as a painting ignores damage caused by a bullet entity but not damage from other
 * sources, and a bullet still hurts a player.
 */
package com.daldanex.moveearth_addtional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tacz.guns.entity.EntityKineticBullet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.ModLoader;

/** The loader constructs the mod and registers its subscribers, as the game does at start. */
class StartTest {
    @Test
    void loadsTheModAndItsSubscribersTakeEvents() {
        assertEquals("moveearth_addtional", ModLoader.load().getModId());
        Level level = ServerFixture.start().overworld();
        // Both types are registered after the server starts, under the immersive_paintings and
        // tacz ids, so the entities below carry those ids as their types.
        EntityType<Entity> paintingType = Registry.register(BuiltInRegistries.ENTITY_TYPE,
                ResourceLocation.fromNamespaceAndPath("immersive_paintings", "painting"), new EntityType<>());
        EntityType<EntityKineticBullet> bulletType = Registry.register(BuiltInRegistries.ENTITY_TYPE,
                ResourceLocation.fromNamespaceAndPath("tacz", "bullet"), new EntityType<>());
        // The entities live in the overworld of the server started above. Each DamageSource below
        // names an entity as its cause and passes null as its second argument.
        Entity painting = new Entity(paintingType, level);
        Entity bullet = new EntityKineticBullet(bulletType, level);

        // PaintingGunProof, found by its @EventBusSubscriber: a bullet cannot hurt a painting,
        // anything else can, and a bullet still hurts other entities.
        assertTrue(painting.isInvulnerableTo(new DamageSource(bullet, null)));
        assertFalse(painting.isInvulnerableTo(new DamageSource(painting, null)));
        assertFalse(new Entity(EntityType.PLAYER, level).isInvulnerableTo(new DamageSource(bullet, null)));
    }
}
