/*
 * Wraps a payload handler so each call first takes a token from C2SRateLimiter.ACTION, keyed by
 * the sender's UUID, and runs the wrapped handler only when one was granted.
 */
package com.daldanex.moveearth_addtional.network.common;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Wraps server-bound handlers that run on the network thread, so a flood from one client is
 * dropped there and never queues work on the game thread.
 */
public final class C2SPacketGate {
    private C2SPacketGate() {
    }

    /** A player action that changes something: past the ACTION limit the payload is dropped unanswered. */
    public static <T extends CustomPacketPayload> IPayloadHandler<T> action(IPayloadHandler<T> handler) {
        return (payload, context) -> {
            // context.player() is read on the calling thread before the wrapped handler runs, so
            // this wrapper only suits payloads that come from a player.
            if (C2SRateLimiter.ACTION.tryAcquire(context.player().getUUID())) handler.handle(payload, context);
        };
    }
}
