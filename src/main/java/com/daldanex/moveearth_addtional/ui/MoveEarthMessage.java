/*
 * Puts a legacy colour code in front as literal text and appends the message after it, so the text
 * after the code takes that colour; info is aqua (§b) and warning yellow (§e). The String
 * overloads wrap the text as a literal and go through the Component versions.
 */
package com.daldanex.moveearth_addtional.ui;

import net.minecraft.network.chat.Component;

/**
 * The mod's chat messages in one look: the kind of message sets the colour, with the same legacy
 * colour codes the commands write (§a success, §c failure).
 */
public final class MoveEarthMessage {
    private MoveEarthMessage() {
    }

    public static Component info(Component message) {
        return Component.literal("§b").append(message);
    }

    public static Component info(String message) {
        return info(Component.literal(message));
    }

    public static Component success(Component message) {
        return Component.literal("§a").append(message);
    }

    public static Component success(String message) {
        return success(Component.literal(message));
    }

    public static Component warning(Component message) {
        return Component.literal("§e").append(message);
    }

    public static Component warning(String message) {
        return warning(Component.literal(message));
    }

    public static Component error(Component message) {
        return Component.literal("§c").append(message);
    }

    public static Component error(String message) {
        return error(Component.literal(message));
    }
}
