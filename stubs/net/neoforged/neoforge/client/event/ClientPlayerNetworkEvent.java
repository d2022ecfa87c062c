// Stand-in for NeoForge's ClientPlayerNetworkEvent: the local client's connection to a server, here
// its logging out (posted when it leaves the world).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
