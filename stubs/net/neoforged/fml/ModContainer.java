// Stand-in for FML's ModContainer: a loaded mod's id, its mod event bus and its configs.
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final Set<String> configFiles = new HashSet<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** In the file the type names by default. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }

    /**
     * The stand-in reads and writes no config files: a registered spec keeps its defaults. As the
     * loader, it takes one spec a file and refuses a second.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        if (!configFiles.add(fileName)) throw new IllegalStateException("Config file conflict on " + fileName);
    }
}
