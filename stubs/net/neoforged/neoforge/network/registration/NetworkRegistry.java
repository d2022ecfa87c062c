// Stand-in for NeoForge's NetworkRegistry: the registered payloads of each direction, and the loopback
// that carries a payload between the stand-in server and the local client of the same JVM. A payload
// crosses as bytes: it is encoded with its codec, decoded on the other side, and handed to the handler
// there.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, HandlerThread thread) {
    }

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, CustomPacketPayload> LAST_RECEIVED = new HashMap<>();

    private NetworkRegistry() {
    }

    static synchronized <T extends CustomPacketPayload> void register(boolean toClient, CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler, HandlerThread thread) {
        Map<ResourceLocation, Registration<?>> registrations = toClient ? TO_CLIENT : TO_SERVER;
        if (registrations.putIfAbsent(type.id(), new Registration<>(codec, handler, thread)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    /**
     * Whether the other end of the connection takes payloads of this id. The local client and the
     * server register the same payloads in this JVM, so any registered id is taken.
     */
    public static synchronized boolean hasChannel(ICommonPacketListener listener, ResourceLocation id) {
        // The listener is ignored and an id registered for either direction counts, while NeoForge
        // checks the channels that the connection agreed on.
        return TO_CLIENT.containsKey(id) || TO_SERVER.containsKey(id);
    }

    /** Stand-in only: the last payload of the type that arrived, as decoded, for the host to look at. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends CustomPacketPayload> T lastReceived(CustomPacketPayload.Type<T> type) {
        return (T) LAST_RECEIVED.get(type.id());
    }

    /**
     * Carries the payload to the receiving side: the receiver is the player there, and the game
     * thread there runs the queued work.
     */
    public static void deliver(boolean toClient, CustomPacketPayload payload, Player receiver, Executor gameThread) {
        Registration<?> registration = (toClient ? TO_CLIENT : TO_SERVER).get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go to the "
                    + (toClient ? "client" : "server"));
        }
        handle(registration, payload, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable work) {
                return CompletableFuture.runAsync(work, gameThread);
            }
        }, gameThread);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Registration<T> registration, CustomPacketPayload payload,
            IPayloadContext context, Executor gameThread) {
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        registration.codec().encode(buffer, (T) payload);
        T received = registration.codec().decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        synchronized (NetworkRegistry.class) {
            LAST_RECEIVED.put(payload.type().id(), received);
        }
        if (registration.thread() == HandlerThread.NETWORK) registration.handler().handle(received, context);
        else gameThread.execute(() -> registration.handler().handle(received, context));
    }
}
