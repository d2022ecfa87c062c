// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a vanilla packet of the game protocol.
package net.minecraft.network.protocol;

/**
 * Empty here; Minecraft's Packet declares handle and type.
 */
public interface Packet<T> {
}
