// Stand-in for NeoForge's IPayloadContext: what a payload handler knows of where the payload came from.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on the receiving side: the sender on the server, the local player on the client. */
    Player player();

    /** Runs the work on the receiving side's game thread, at its next tick. */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
