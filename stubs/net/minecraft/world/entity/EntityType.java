// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: a kind of entity, known by its id
// in the entity type registry.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player");
    public static final EntityType<Entity> ARROW = register("arrow");
    public static final EntityType<Entity> TNT = register("tnt");
    public static final EntityType<Entity> ITEM = register("item");
    public static final EntityType<Entity> ARMOR_STAND = register("armor_stand");

    private static <T extends Entity> EntityType<T> register(String name) {
        // Empty types in this stub, whereas Minecraft's EntityType carries a factory, size and
        // category.
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), new EntityType<>());
    }
}
