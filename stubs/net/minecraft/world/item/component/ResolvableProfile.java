// Stand-in for Minecraft's net.minecraft.world.item.component.ResolvableProfile: a player's profile as
// an item or block keeps it, by name, by id, or both.
package net.minecraft.world.item.component;

import java.util.Optional;
import java.util.UUID;

public record ResolvableProfile(Optional<String> name, Optional<UUID> id) {
}
