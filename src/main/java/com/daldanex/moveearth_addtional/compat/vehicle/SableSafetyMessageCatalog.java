/*
 * Loads the bundled Japanese and English language JSON files once, when the class initializes. It
 * keeps only the safety message entries, as immutable maps. template then picks a map by language
 * code and returns the stored text for a message key.
 */
package com.daldanex.moveearth_addtional.compat.vehicle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class SableSafetyMessageCatalog {
    public enum Message {
        ASSEMBLY_REFUSED("body_density.assembly_refused"),
        SPLIT_DEFERRED("body_density.split_deferred"),
        DEBRIS_WARNING("body_density.debris_warning"),
        VOID_RESCUED("sable_void_rescued"),
        VOID_SUSPENDED("sable_void_rescue_suspended");

        private final String key;

        Message(String path) {
            // Every key shares the mod's message prefix, so SPLIT_DEFERRED becomes
            // message.moveearth_addtional.body_density.split_deferred.
            key = "message.moveearth_addtional." + path;
        }

        public String key() {
            return key;
        }
    }

    /**
     * Both loads run during class initialization, so a missing file or key fails initialization of
     * the class instead of letting later lookups return null.
     */
    private static final Map<String, String> JAPANESE = load("ja_jp");
    private static final Map<String, String> ENGLISH = load("en_us");

    private SableSafetyMessageCatalog() {
    }

    public static String template(Message message, String language) {
        // Any code that starts with ja_, in any case, selects Japanese: JA_JP and ja_jp both do.
        // Null and every other code, including a bare ja, fall back to English.
        boolean japanese = language != null && language.toLowerCase(Locale.ROOT).startsWith("ja_");
        return (japanese ? JAPANESE : ENGLISH).get(message.key());
    }

    private static Map<String, String> load(String language) {
        String path = "/assets/moveearth_addtional/lang/" + language + ".json";
        try (InputStream input = SableSafetyMessageCatalog.class.getResourceAsStream(path)) {
            if (input == null) {
                throw new IllegalStateException("Missing safety message resource: " + path);
            }
            final JsonObject json = JsonParser.parseReader(
                    new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            final Map<String, String> messages = new HashMap<>();
            for (Message message : Message.values()) {
                // Every enum key must exist in each file, so the returned map holds exactly one
                // entry per Message. Other JSON entries are ignored.
                if (!json.has(message.key())) {
                    throw new IllegalStateException("Missing safety message: " + message.key());
                }
                messages.put(message.key(), json.get(message.key()).getAsString());
            }
            // An immutable copy keeps the shared static maps from being changed after loading.
            return Map.copyOf(messages);
        } catch (IOException error) {
            throw new IllegalStateException("Could not read safety message resource: " + path, error);
        }
    }
}
