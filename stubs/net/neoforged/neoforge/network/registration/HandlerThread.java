// Stand-in for NeoForge's HandlerThread: whether a payload handler runs on the game thread or at once
// on the thread that read the payload.
package net.neoforged.neoforge.network.registration;

public enum HandlerThread {
    MAIN,
    NETWORK
}
