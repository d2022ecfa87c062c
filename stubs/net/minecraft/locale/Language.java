// Stand-in for Minecraft's net.minecraft.locale.Language: the texts, by key, that translatable text
// reads as. A server alone has none, so such text reads as its fallback or key; the local client puts
// in its player's language when it connects.
package net.minecraft.locale;

import java.util.Map;

public final class Language {
    private static Map<String, String> texts = Map.of();

    private Language() {
    }

    public static Map<String, String> getInstance() {
        return texts;
    }

    public static void inject(Map<String, String> language) {
        texts = language;
    }
}
