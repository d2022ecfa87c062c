// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager: the advancements of the data
// packs, read from data/<namespace>/advancement/**.json on the class path. The stand-in reads each
// file's criteria names only; triggers are not matched, mods award criteria themselves.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonParser;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();

    public ServerAdvancementManager() {
        try {
            for (URL url : Collections.list(ServerAdvancementManager.class.getClassLoader().getResources("data"))) {
                // Only folders on the class path are read, so advancements inside a jar are
                // skipped; NeoForge's data packs read those in mod jars too.
                if (url.getProtocol().equals("file")) load(Path.of(url.toURI()));
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        } catch (URISyntaxException error) {
            throw new IllegalStateException(error);
        }
    }

    private void load(Path data) throws IOException {
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".json")).toList()) {
                Path relative = data.relativize(file);
                if (relative.getNameCount() < 3 || !relative.getName(1).toString().equals("advancement")) continue;
                String path = relative.subpath(2, relative.getNameCount()).toString().replace('\\', '/');
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(relative.getName(0).toString(),
                        path.substring(0, path.length() - ".json".length()));
                List<String> criteria = List.copyOf(JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                        .getAsJsonObject("criteria").keySet());
                advancements.put(id, new AdvancementHolder(id, new Advancement(criteria)));
            }
        }
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }
}
