// Stand-in for NeoForge's ModList: the mods installed in the stand-in host, as far as the code asks:
// this mod, and Mekanism, whose stand-in is in stubs/.
package net.neoforged.fml;

import java.util.Set;

import standin.ModLoader;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final Set<String> HOST_MODS = Set.of("mekanism");

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return HOST_MODS.contains(modId) || modId.equals(ModLoader.load().getModId());
    }
}
