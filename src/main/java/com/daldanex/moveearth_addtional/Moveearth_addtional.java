package com.daldanex.moveearth_addtional;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point. The loader constructs it with the mod event bus; event subscribers of the
 * game bus are found by their {@code @EventBusSubscriber} annotation and need no line here.
 */
@Mod(Moveearth_addtional.MODID)
public class Moveearth_addtional {
    public static final String MODID = "moveearth_addtional";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public Moveearth_addtional(IEventBus modBus, ModContainer container) {
        LOGGER.info("{} loaded", MODID);
    }
}
