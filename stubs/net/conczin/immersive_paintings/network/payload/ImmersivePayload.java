// Stand-in for Immersive Paintings' ImmersivePayload: a payload of the mod's own network.
package net.conczin.immersive_paintings.network.payload;

public interface ImmersivePayload {
    /** Runs a payload's work where the game state may be changed (the server's game thread). */
    interface Runner {
        void run(Runnable work);
    }
}
