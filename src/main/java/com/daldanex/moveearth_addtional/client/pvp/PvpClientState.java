/*
 * Holds the client's copy of PvP state in static fields: whether this player hosts, the team
 * packet, the HUD packet, the loadout list, and the current killcam with its start time. Each
 * setter replaces the old value whole as payloads arrive, and the getters are read as needed
 * without locks. On logout every field returns to its inactive default, and the zone held by
 * PvpHardpointClientState is reset too, so nothing carries over to the next server.
 */
package com.daldanex.moveearth_addtional.client.pvp;

import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpHudPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpKillcamPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpTeamPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpZonePacket;
import com.daldanex.moveearth_addtional.pvp.loadout.PvpLoadoutDefinition;

import java.util.List;
import java.util.UUID;

import net.minecraft.Util;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/** What this client knows of PvP, as the server's PvP payloads tell it; forgotten on logout. */
@EventBusSubscriber(modid = "moveearth_addtional", value = Dist.CLIENT)
public final class PvpClientState {
    /** How long the killcam runs. */
    private static final long KILLCAM_MILLIS = 3_000L;
    /**
     * A shared inactive team with no members keeps team non-null, so isMatchActive and isAlly need
     * no null check.
     */
    private static final S2C_PvpTeamPacket NO_TEAM = new S2C_PvpTeamPacket(false, 0, List.of());
    private static boolean hosting;
    private static S2C_PvpTeamPacket team = NO_TEAM;
    private static S2C_PvpHudPacket hud = S2C_PvpHudPacket.INACTIVE;
    private static List<PvpLoadoutDefinition> loadouts = List.of();
    private static S2C_PvpKillcamPacket killcam;
    /**
     * Client time in ms at which the last killcam began, compared against Util.getMillis().
     */
    private static long killcamStart;

    private PvpClientState() {
    }

    public static boolean isHosting() {
        return hosting;
    }

    public static void setHosting(boolean next) {
        hosting = next;
    }

    public static boolean isMatchActive() {
        return team.active();
    }

    public static boolean isAlly(UUID player) {
        // False whenever the team is inactive, even if its members list still names the player.
        return team.active() && team.members().contains(player);
    }

    public static void setTeam(S2C_PvpTeamPacket next) {
        // Expects a non-null packet, since isMatchActive and isAlly dereference it.
        team = next;
    }

    /** The running killcam; null once it has run its length. */
    public static S2C_PvpKillcamPacket killcam() {
        // An expired killcam is hidden, not cleared. Example: one started at 10000 is returned up
        // to 12999 and null from 13000 on.
        return killcam != null && Util.getMillis() - killcamStart < KILLCAM_MILLIS ? killcam : null;
    }

    /** How far the killcam has run, from 0 to 1. */
    public static float killcamProgress(float partialTick) {
        // Example: 1500 ms after the start gives 0.5, and from 3000 ms on it stays at 1. The value
        // is based on the last start time even when no killcam is running.
        return Math.min(1.0F, Math.max(0.0F, (Util.getMillis() - killcamStart) / (float) KILLCAM_MILLIS));
    }

    public static void startKillcam(S2C_PvpKillcamPacket packet) {
        killcam = packet;
        // The clock starts on receipt, so the 3 s run counts from when this client got the packet.
        // A new killcam restarts it.
        killcamStart = Util.getMillis();
        PvpDeathCam.start();
    }

    /** Never null: inactive outside a match. */
    public static S2C_PvpHudPacket hud() {
        return hud;
    }

    public static void setHud(S2C_PvpHudPacket next) {
        hud = next;
    }

    public static List<PvpLoadoutDefinition> getLoadouts() {
        return loadouts;
    }

    public static void setLoadouts(List<PvpLoadoutDefinition> next) {
        // Copied, so later changes to the caller's list do not reach the stored one and the stored
        // list cannot be modified. A null list or null element throws.
        loadouts = List.copyOf(next);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        hosting = false;
        team = NO_TEAM;
        hud = S2C_PvpHudPacket.INACTIVE;
        loadouts = List.of();
        // killcamStart is left as it is; with killcam null it has no effect.
        killcam = null;
        PvpHardpointClientState.setZone(S2C_PvpZonePacket.INACTIVE);
    }
}
