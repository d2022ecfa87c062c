package com.daldanex.moveearth_addtional.client.loading;

import com.daldanex.moveearth_addtional.config.ClientDisplayConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;

/** Client-side check whether the world around the local player is ready for entry. */
public final class EarlyWorldEntry {
    private EarlyWorldEntry() {}

    /**
     * True once early world entry is enabled, the given {@link ClientLevel} and {@link LocalPlayer}
     * are the ones installed in the client, the connection is still open, and every chunk under the
     * player's footprint is present in the client chunk cache.
     */
    public static boolean receivedFootprint(ClientLevel level, LocalPlayer player) {
        if (!ClientDisplayConfig.EARLY_WORLD_ENTRY.getAsBoolean()) {
            return false;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // A level or player left over from an earlier world or respawn fails this check, as does a
        // player whose own level differs.
        if (minecraft.level != level || minecraft.player != player || player.level() != level) {
            return false;
        }
        ClientPacketListener connection = minecraft.getConnection();
        // With no session or a closed connection, entry is never ready.
        if (connection == null || !connection.getConnection().isConnected()) {
            return false;
        }

        AABB footprint = player.getBoundingBox();
        // The chunk lookup passes false for loading, so it only reads the client cache; null means
        // the chunk is not present at FULL status.
        return EarlyWorldEntryPolicy.footprintReady(
                footprint.minX,
                footprint.minZ,
                footprint.maxX,
                footprint.maxZ,
                (chunkX, chunkZ) ->
                        level.getChunkSource().getChunk(chunkX, chunkZ, ChunkStatus.FULL, false) != null);
    }
}
