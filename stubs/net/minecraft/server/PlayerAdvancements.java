// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements: one player's advancement progress,
// kept in the world's advancements/<uuid>.json. The host prints a line when an advancement is done.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final Path file;
    private final ServerPlayer player;
    private final Map<ResourceLocation, Set<String>> done = new LinkedHashMap<>();

    public PlayerAdvancements(Path file, ServerPlayer player) {
        this.file = file;
        this.player = player;
        if (!Files.exists(file)) return;
        try {
            // The file here maps each advancement id to an array of criterion names; Minecraft
            // saves each criterion with the time it was met, plus a done flag and a data version.
            JsonObject saved = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : saved.entrySet()) {
                Set<String> criteria = new LinkedHashSet<>();
                entry.getValue().getAsJsonArray().forEach(criterion -> criteria.add(criterion.getAsString()));
                done.put(ResourceLocation.parse(entry.getKey()), criteria);
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return new AdvancementProgress(advancement.value(), done.computeIfAbsent(advancement.id(), id -> new LinkedHashSet<>()));
    }

    /** True when the criterion was not met before. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.value().criteria().contains(criterion)) return false;
        if (!done.computeIfAbsent(advancement.id(), id -> new LinkedHashSet<>()).add(criterion)) return false;
        if (getOrStartProgress(advancement).isDone()) {
            // Printed only here; Minecraft announces it in chat when the advancement asks and the
            // game rule allows, and grants its rewards.
            System.out.println(player.getScoreboardName() + " has made the advancement [" + advancement.id() + "]");
        }
        return true;
    }

    public void save() {
        JsonObject saved = new JsonObject();
        done.forEach((id, criteria) -> {
            if (criteria.isEmpty()) return;
            JsonArray list = new JsonArray();
            criteria.forEach(list::add);
            saved.add(id.toString(), list);
        });
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new Gson().toJson(saved), StandardCharsets.UTF_8);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }
}
