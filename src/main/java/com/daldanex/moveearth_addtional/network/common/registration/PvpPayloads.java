/*
 * Registers the PvP network payloads with NeoForge, so each packet type is paired with its stream
 * codec and a handler that calls the payload's own handle method. Client-bound packets go through
 * the registrar as it was passed in. Server-bound packets go through a copy set to run on the
 * network thread, and each of their handlers is wrapped by C2SPacketGate.action. Only the client
 * and server pairing of each type matters, not the order of calls.
 */
package com.daldanex.moveearth_addtional.network.common.registration;

import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_PvpActionPacket;
import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_PvpDeployPacket;
import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_PvpExchangePacket;
import com.daldanex.moveearth_addtional.network.common.C2SPacketGate;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpAllyPositionsPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpDeployPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpEntryStatePacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpHudPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpKillcamPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpTacticalMapPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpTeamPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpZonePacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_SyncLoadoutsPacket;

import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PvpPayloads {
  /**
   * Static registration holder; never instantiated.
   */
  private PvpPayloads() {
  }

  /**
   * Must be called once, during payload registration, with the mod's registrar.
   */
  public static void register(PayloadRegistrar registrar) {
    // executesOn returns a separate registrar, so only handlers registered through c2s run on the
    // network thread; those on registrar keep its own setting.
    PayloadRegistrar c2s = registrar.executesOn(HandlerThread.NETWORK);
    registrar.playToClient(S2C_PvpEntryStatePacket.TYPE, S2C_PvpEntryStatePacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
    // Every server-bound handler goes through C2SPacketGate.action before reaching payload.handle.
    c2s.playToServer(C2S_PvpActionPacket.TYPE, C2S_PvpActionPacket.STREAM_CODEC, C2SPacketGate.action((payload, context) -> payload.handle(context)));
    c2s.playToServer(C2S_PvpExchangePacket.TYPE, C2S_PvpExchangePacket.STREAM_CODEC, C2SPacketGate.action((payload, context) -> payload.handle(context)));
    registrar.playToClient(S2C_PvpHudPacket.TYPE, S2C_PvpHudPacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
    registrar.playToClient(S2C_PvpZonePacket.TYPE, S2C_PvpZonePacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
    registrar.playToClient(S2C_PvpTeamPacket.TYPE, S2C_PvpTeamPacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
    registrar.playToClient(S2C_PvpDeployPacket.TYPE, S2C_PvpDeployPacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
    registrar.playToClient(S2C_PvpAllyPositionsPacket.TYPE, S2C_PvpAllyPositionsPacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
    registrar.playToClient(S2C_PvpTacticalMapPacket.TYPE, S2C_PvpTacticalMapPacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
    c2s.playToServer(C2S_PvpDeployPacket.TYPE, C2S_PvpDeployPacket.STREAM_CODEC, C2SPacketGate.action((payload, context) -> payload.handle(context)));
    registrar.playToClient(S2C_PvpKillcamPacket.TYPE, S2C_PvpKillcamPacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
    registrar.playToClient(S2C_SyncLoadoutsPacket.TYPE, S2C_SyncLoadoutsPacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
  }
}
