// Stand-in for Minecraft's net.minecraft.advancements.Advancement: an advancement's criteria, by name;
// it is done once every criterion is.
package net.minecraft.advancements;

import java.util.List;

public record Advancement(List<String> criteria) {
}
