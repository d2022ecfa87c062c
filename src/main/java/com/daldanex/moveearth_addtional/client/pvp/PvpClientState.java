package com.daldanex.moveearth_addtional.client.pvp;

/** What this client knows of PvP. */
public final class PvpClientState {
    private PvpClientState() {
    }

    /** No PvP payload reaches the client in this build, so it hosts no match. */
    public static boolean isHosting() {
        return false;
    }
}
