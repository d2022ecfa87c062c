// Stand-in for FML's ModContainer: a loaded mod's id, its mod event bus and its configs.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;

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

    /** The stand-in reads and writes no config files: a registered spec keeps its defaults. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
    }
}
