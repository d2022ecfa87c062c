/*
 * Limits how often each player may act, with one bucket per UUID holding fractional tokens and the
 * time it was last updated. tryAcquire refills the bucket from the elapsed nanoseconds, takes a
 * token if at least one is there, and stores a new Bucket, all inside ConcurrentHashMap.compute so
 * concurrent calls for one player are serialized. Only ACTION's map is cleared when the server
 * stops.
 */
package com.daldanex.moveearth_addtional.network.common;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Per-player token buckets: a burst up to the capacity, then the refill rate. Payloads arrive on
 * network threads, so a bucket is only ever replaced whole inside the map's compute. Buckets last one
 * run of the server.
 */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class C2SRateLimiter {
    /** Clicks that change something on the server: 8 at once, then 4 a second. */
    public static final C2SRateLimiter ACTION = new C2SRateLimiter(8, 4.0);

    /**
     * Immutable, so a bucket read inside one compute never changes under another.
     */
    private record Bucket(double tokens, long nanos) {}

    private final int capacity;
    private final double perSecond;
    private final Map<UUID, Bucket> buckets = new ConcurrentHashMap<>();

    private C2SRateLimiter(int capacity, double perSecond) {
        this.capacity = capacity;
        this.perSecond = perSecond;
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        ACTION.buckets.clear();
    }

    /** Takes one token from the player's bucket; false when it is empty. */
    public boolean tryAcquire(UUID player) {
        long now = System.nanoTime();
        // A one-element array lets the lambda report its decision, since compute returns only the
        // value it stored.
        boolean[] granted = new boolean[1];
        buckets.compute(player, (id, bucket) -> {
            // Example: a bucket left at 0.5 tokens 250 ms ago refills by 0.25 × 4 = 1.0, reaching
            // 1.5, grants the token and keeps 0.5. A player with no bucket starts at the full 8.
            double tokens = bucket == null ? capacity
                    : Math.min(capacity, bucket.tokens() + (now - bucket.nanos()) / 1e9 * perSecond);
            granted[0] = tokens >= 1.0;
            // The timestamp moves forward even on a refusal. The fractional tokens are kept, so
            // the time already elapsed is not lost.
            return new Bucket(granted[0] ? tokens - 1.0 : tokens, now);
        });
        return granted[0];
    }
}
