// Stand-in for Minecraft's net.minecraft.server.players.GameProfileCache: every player who has
// joined, kept in usercache.json in the world folder (a prepared world may list players there).
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

public class GameProfileCache {
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();
    private final Path file;

    public GameProfileCache(Path file) {
        this.file = file;
        if (!Files.exists(file)) return;
        try {
            for (JsonElement entry : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject profile = entry.getAsJsonObject();
                add(new GameProfile(UUID.fromString(profile.get("uuid").getAsString()), profile.get("name").getAsString()));
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public void add(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    public Optional<GameProfile> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    public Optional<GameProfile> get(UUID id) {
        return byName.values().stream().filter(profile -> profile.getId().equals(id)).findFirst();
    }

    public void save() {
        JsonArray entries = new JsonArray();
        for (GameProfile profile : byName.values()) {
            JsonObject entry = new JsonObject();
            // Entries are written without the expiresOn field Minecraft's usercache.json keeps, so
            // none ever expire here.
            entry.addProperty("name", profile.getName());
            entry.addProperty("uuid", profile.getId().toString());
            entries.add(entry);
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new Gson().toJson(entries), StandardCharsets.UTF_8);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }
}
