package com.daldanex.moveearth_addtional.network.common.registration;

import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_ClaimPvpTaskPacket;
import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_DeleteLoadoutPacket;
import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_PvpActionPacket;
import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_PvpDeployPacket;
import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_PvpExchangePacket;
import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_ReorderLoadoutsPacket;
import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_RequestPvpTasksPacket;
import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_SaveLoadoutPacket;
import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_VoteMapPacket;
import com.daldanex.moveearth_addtional.network.common.C2SPacketGate;
import com.daldanex.moveearth_addtional.network.common.C2SRateLimiter;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_OpenLoadoutEditorPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_OpenPvpScreenPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_OpenPvpTasksPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpAllyPositionsPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpDeployPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpEntryStatePacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpHudPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpKillcamPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpResultPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpTacticalMapPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpTeamPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpZonePacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_StartMapVotePacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_SyncLoadoutsPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_UpdateMapVotePacket;

import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers every PvP payload in both directions. Client-bound payloads use the registrar as
 * given, while server-bound ones use a copy bound to the network thread.
 */
public final class PvpPayloads {
  private PvpPayloads() {
  }

  /**
   * Each TYPE is registered here exactly once. A new packet needs both its codec and its handler
   * added here, or it has no registration on either side.
   */
  public static void register(PayloadRegistrar registrar) {
    // NeoForge runs handlers from this registrar on the network thread, not the main thread. That
    // lets the C2SPacketGate wrappers act before any work is queued. A handle() that touches game
    // state has to schedule that work itself.
    PayloadRegistrar c2s = registrar.executesOn(HandlerThread.NETWORK);
    // Client-bound handlers keep the registrar's default thread. They are not wrapped in any gate.
    registrar.playToClient(S2C_OpenPvpScreenPacket.TYPE, S2C_OpenPvpScreenPacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
    registrar.playToClient(S2C_PvpEntryStatePacket.TYPE, S2C_PvpEntryStatePacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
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
    registrar.playToClient(S2C_PvpResultPacket.TYPE, S2C_PvpResultPacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
    registrar.playToClient(S2C_OpenPvpTasksPacket.TYPE, S2C_OpenPvpTasksPacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
    // This is the only server-bound packet here wrapped with C2SPacketGate.request rather than
    // action.
    c2s.playToServer(C2S_RequestPvpTasksPacket.TYPE, C2S_RequestPvpTasksPacket.STREAM_CODEC, C2SPacketGate.request((payload, context) -> payload.handle(context)));
    c2s.playToServer(C2S_ClaimPvpTaskPacket.TYPE, C2S_ClaimPvpTaskPacket.STREAM_CODEC, C2SPacketGate.action((payload, context) -> payload.handle(context)));
    registrar.playToClient(S2C_SyncLoadoutsPacket.TYPE, S2C_SyncLoadoutsPacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
    registrar.playToClient(S2C_OpenLoadoutEditorPacket.TYPE, S2C_OpenLoadoutEditorPacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
    c2s.playToServer(C2S_SaveLoadoutPacket.TYPE, C2S_SaveLoadoutPacket.STREAM_CODEC, C2SPacketGate.action((payload, context) -> payload.handle(context)));
    c2s.playToServer(C2S_DeleteLoadoutPacket.TYPE, C2S_DeleteLoadoutPacket.STREAM_CODEC, C2SPacketGate.action((payload, context) -> payload.handle(context)));
    // Reorder uses the ACTION limiter with Overflow.COALESCE instead of the plain action preset.
    // Changing this to action() changes how bursts of reorders are treated.
    c2s.playToServer(C2S_ReorderLoadoutsPacket.TYPE, C2S_ReorderLoadoutsPacket.STREAM_CODEC,
        C2SPacketGate.guard(C2SRateLimiter.ACTION, C2SPacketGate.Overflow.COALESCE, (payload, context) -> payload.handle(context)));
    registrar.playToClient(S2C_StartMapVotePacket.TYPE, S2C_StartMapVotePacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
    registrar.playToClient(S2C_UpdateMapVotePacket.TYPE, S2C_UpdateMapVotePacket.STREAM_CODEC, (payload, context) -> payload.handle(context));
    c2s.playToServer(C2S_VoteMapPacket.TYPE, C2S_VoteMapPacket.STREAM_CODEC, C2SPacketGate.action((payload, context) -> payload.handle(context)));
  }
}
