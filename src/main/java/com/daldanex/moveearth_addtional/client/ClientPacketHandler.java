/*
 * Routes each server-to-client payload for the detector, hub, succession and PvP screens. Screen
 * payloads are matched against the screen open at that moment, read fresh from
 * Minecraft.getInstance() on every call, so a reply that arrives after its screen was closed or
 * replaced does nothing or opens a new one as each handler decides. The two tactical PvP payloads
 * skip that check and go straight to PvpTacticalClient's static state, whatever screen is up. The
 * class keeps no state of its own.
 */
package com.daldanex.moveearth_addtional.client;

import com.daldanex.moveearth_addtional.client.pvp.PvpDeployScreen;
import com.daldanex.moveearth_addtional.client.pvp.PvpTacticalClient;
import com.daldanex.moveearth_addtional.network.s2c.nation.S2C_NationProfilePacket;
import com.daldanex.moveearth_addtional.network.s2c.nation.S2C_S2HubPacket;
import com.daldanex.moveearth_addtional.network.s2c.other.S2C_DetectorStatePacket;
import com.daldanex.moveearth_addtional.network.s2c.other.S2C_S2ActionResultPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpAllyPositionsPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpDeployPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpTacticalMapPacket;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Client-bound payloads reach the screens here, on the client's game thread. */
@OnlyIn(Dist.CLIENT)
public final class ClientPacketHandler {
    /**
     * Holds only static handlers and is never instantiated.
     */
    private ClientPacketHandler() {
    }

    /** An opening state brings the screen up; any other updates the open one, or is dropped when it was closed. */
    public static void handleDetectorState(S2C_DetectorStatePacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (packet.open()) {
            // Replacing rather than updating means a second opening packet resets the screen to
            // that packet's state, even when a detector screen is already up.
            minecraft.setScreen(new PlayerDetectorScreen(packet));
        } else if (minecraft.screen instanceof PlayerDetectorScreen screen) {
            screen.update(packet);
        }
    }

    /** The hub's answer opens the hub, or refreshes it when it is open. */
    public static void handleS2Hub(S2C_S2HubPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof S2HubScreen hub) {
            hub.update(packet.snapshot());
        } else {
            // With no hub open, the snapshot opens a new one. This is how
            // S2HubScreen.requestFromTab's request turns into a visible screen.
            minecraft.setScreen(new S2HubScreen(packet.snapshot()));
        }
    }

    /** A profile goes to the overlay of the open hub, which drops it unless it is the nation shown. */
    public static void handleNationProfile(S2C_NationProfilePacket packet) {
        if (Minecraft.getInstance().screen instanceof S2HubScreen hub) hub.acceptProfile(packet);
    }

    /**
     * A result reaches only an open NationSuccessionScreen. With any other screen up it is dropped
     * and not kept for later.
     */
    public static void handleS2ActionResult(S2C_S2ActionResultPacket packet) {
        if (Minecraft.getInstance().screen instanceof NationSuccessionScreen screen) screen.handleResult(packet);
    }

    /** An open state brings up or updates the deploy screen; a closed one closes it. */
    public static void handlePvpDeploy(S2C_PvpDeployPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!packet.open()) {
            // A close packet arriving while some other screen is up leaves that screen alone, so
            // it never closes what the player opened meanwhile.
            if (minecraft.screen instanceof PvpDeployScreen) minecraft.setScreen(null);
        } else if (minecraft.screen instanceof PvpDeployScreen screen) {
            screen.update(packet);
        } else {
            minecraft.setScreen(new PvpDeployScreen(packet));
        }
    }

    /**
     * Unlike the screen handlers above, nothing is checked first; the allies are passed on whether
     * or not any screen is open.
     */
    public static void handlePvpAllyPositions(S2C_PvpAllyPositionsPacket packet) {
        PvpTacticalClient.updateAllies(packet.allies());
    }

    public static void handlePvpTacticalMap(S2C_PvpTacticalMapPacket packet) {
        PvpTacticalClient.accept(packet);
    }
}
