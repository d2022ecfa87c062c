// Stand-in for Minecraft's data fixer types. The mod passes null (no fixing), so no value is needed.
package net.minecraft.util.datafix;

/**
 * Empty, unlike Minecraft's.
 */
public enum DataFixTypes {
}
