/*
 * Boots the mod when the loader constructs it. It hands the block, block entity and item deferred
 * registers to the mod bus, binds three server config specs, hooks payload registration and calls
 * YigdTerritoryCompat.register. Payloads are registered later, when the mod bus fires
 * RegisterPayloadHandlersEvent, all on one registrar carrying version "1". Client-bound payloads
 * go straight to their handle on the registrar's default thread. Server-bound ones run on the
 * network thread, and each passes through C2SPacketGate.action before its own handle.
 */
package com.daldanex.moveearth_addtional;

import com.daldanex.moveearth_addtional.block.ModBlocks;
import com.daldanex.moveearth_addtional.compat.yigd.YigdTerritoryCompat;
import com.daldanex.moveearth_addtional.config.AeronauticsSwivelConfig;
import com.daldanex.moveearth_addtional.config.MekanismBalanceConfig;
import com.daldanex.moveearth_addtional.config.S2TerritoryConfig;
import com.daldanex.moveearth_addtional.item.ModItems;
import com.daldanex.moveearth_addtional.network.c2s.nation.C2S_CapitalRelocationPacket;
import com.daldanex.moveearth_addtional.network.c2s.nation.C2S_NationSettingsPacket;
import com.daldanex.moveearth_addtional.network.c2s.nation.C2S_RequestNationProfilePacket;
import com.daldanex.moveearth_addtional.network.c2s.nation.C2S_RequestS2HubPacket;
import com.daldanex.moveearth_addtional.network.c2s.other.C2S_ConfigurePaymentPacket;
import com.daldanex.moveearth_addtional.network.c2s.other.C2S_SetDetectorNamePacket;
import com.daldanex.moveearth_addtional.network.c2s.other.C2S_WikiOpenedPacket;
import com.daldanex.moveearth_addtional.network.common.C2SPacketGate;
import com.daldanex.moveearth_addtional.network.common.registration.PvpPayloads;
import com.daldanex.moveearth_addtional.network.s2c.nation.S2C_CapitalRelocationPacket;
import com.daldanex.moveearth_addtional.network.s2c.nation.S2C_NationProfilePacket;
import com.daldanex.moveearth_addtional.network.s2c.nation.S2C_S2HubPacket;
import com.daldanex.moveearth_addtional.network.s2c.other.S2C_DetectorStatePacket;
import com.daldanex.moveearth_addtional.network.s2c.other.S2C_S2ActionResultPacket;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point. The loader constructs it with the mod event bus; event subscribers of the
 * game bus are found by their {@code @EventBusSubscriber} annotation and need no line here.
 */
@Mod(Moveearth_addtional.MODID)
public class Moveearth_addtional {
    /**
     * The namespace of every registry entry, advancement id and extra config file name below.
     */
    public static final String MODID = "moveearth_addtional";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * The loader calls this once, with the mod's own event bus and container, before any registry
     * or network event fires.
     */
    public Moveearth_addtional(IEventBus modBus, ModContainer container) {
        // Registers must reach the mod bus here, before the registry events fire; an entry added
        // after that is never registered.
        ModBlocks.BLOCKS.register(modBus);
        // The block entity type suppliers read the block holders, so they rely on blocks being
        // filled before block entity types.
        ModBlocks.BLOCK_ENTITY_TYPES.register(modBus);
        ModItems.ITEMS.register(modBus);
        // Server configs are loaded with a world, so none of the three specs has its values until
        // a server has started and read its file.
        container.registerConfig(ModConfig.Type.SERVER, S2TerritoryConfig.SPEC);
        // One file a spec: the loader refuses two specs in the type's default file.
        container.registerConfig(ModConfig.Type.SERVER, AeronauticsSwivelConfig.SPEC, MODID + "-aeronautics-server.toml");
        // Each spec has its own file name; reusing one of these names would put two specs in a
        // file, which the loader refuses.
        container.registerConfig(ModConfig.Type.SERVER, MekanismBalanceConfig.SPEC, MODID + "-mekanism-server.toml");
        // Only adds the listener; nothing is registered until the mod bus fires the event.
        modBus.addListener(Moveearth_addtional::registerPayloads);
        // Runs during construction, on the loading thread, before any server exists.
        YigdTerritoryCompat.register();
        LOGGER.info("{} loaded", MODID);
    }

    /** Every payload of the mod is registered here, once, in its direction. */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // A client whose registrar reports a different version for this mod is refused at
        // connection, so the version must change when any payload's codec changes.
        PayloadRegistrar registrar = event.registrar("1");
        // Server-bound handlers run on the network thread, so the gate drops a flood before any
        // work is queued; each handle() queues its own work for the game thread.
        PayloadRegistrar c2s = registrar.executesOn(HandlerThread.NETWORK);
        // Client-bound payloads use registrar, not c2s, so they keep the registrar's default
        // thread instead of the network thread.
        registrar.playToClient(S2C_DetectorStatePacket.TYPE, S2C_DetectorStatePacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
        // Every server-bound payload is wrapped in C2SPacketGate.action; a payload registered
        // without the wrapper would skip the gate.
        c2s.playToServer(C2S_SetDetectorNamePacket.TYPE, C2S_SetDetectorNamePacket.STREAM_CODEC, C2SPacketGate.action((payload, context) -> payload.handle(context)));
        c2s.playToServer(C2S_ConfigurePaymentPacket.TYPE, C2S_ConfigurePaymentPacket.STREAM_CODEC, C2SPacketGate.action((payload, context) -> payload.handle(context)));
        registrar.playToClient(S2C_CapitalRelocationPacket.TYPE, S2C_CapitalRelocationPacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
        c2s.playToServer(C2S_CapitalRelocationPacket.TYPE, C2S_CapitalRelocationPacket.STREAM_CODEC, C2SPacketGate.action((payload, context) -> payload.handle(context)));
        registrar.playToClient(S2C_S2HubPacket.TYPE, S2C_S2HubPacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
        c2s.playToServer(C2S_RequestS2HubPacket.TYPE, C2S_RequestS2HubPacket.STREAM_CODEC, C2SPacketGate.action((payload, context) -> payload.handle(context)));
        registrar.playToClient(S2C_S2ActionResultPacket.TYPE, S2C_S2ActionResultPacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
        c2s.playToServer(C2S_NationSettingsPacket.TYPE, C2S_NationSettingsPacket.STREAM_CODEC, C2SPacketGate.action((payload, context) -> payload.handle(context)));
        registrar.playToClient(S2C_NationProfilePacket.TYPE, S2C_NationProfilePacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
        c2s.playToServer(C2S_RequestNationProfilePacket.TYPE, C2S_RequestNationProfilePacket.STREAM_CODEC, C2SPacketGate.action((payload, context) -> payload.handle(context)));
        c2s.playToServer(C2S_WikiOpenedPacket.TYPE, C2S_WikiOpenedPacket.STREAM_CODEC, C2SPacketGate.action((payload, context) -> payload.handle(context)));
        // PvpPayloads gets the base registrar, so the thread and gate choices for its payloads are
        // made inside it.
        PvpPayloads.register(registrar);
    }
}
