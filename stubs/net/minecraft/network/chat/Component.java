// Stand-in for Minecraft's net.minecraft.network.chat.Component: chat text, literal or translatable,
// that is also a brigadier Message.
package net.minecraft.network.chat;

import java.util.Map;

import com.mojang.brigadier.Message;

public interface Component extends Message {
    /** Stand-in only: the text as a client reads it, given its language's texts by key. */
    String getString(Map<String, String> language);

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }
}
