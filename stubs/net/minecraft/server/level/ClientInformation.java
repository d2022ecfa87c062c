// Stand-in for Minecraft's net.minecraft.server.level.ClientInformation: what a client told the
// server of itself; the mod reads the language.
package net.minecraft.server.level;

/**
 * Language only; Minecraft's record also holds view distance and chat settings.
 */
public record ClientInformation(String language) {
}
