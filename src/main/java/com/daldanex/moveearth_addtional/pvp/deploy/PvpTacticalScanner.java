/*
 * Builds a tactical map from a map definition's bounding box, spreading the work over several
 * server ticks. request queues a Job sized so that no side exceeds MAX_CELLS cells. tick must be
 * called every server tick and advances only the head job. For each cell it samples one column
 * from the surface downward until it finds a block with a map colour. When a job completes, the
 * map is stored in PvpTacticalSavedData, the requester is told if they are online, and the
 * onFinished listener runs. The queue is an unsynchronized ArrayDeque shared by all methods.
 */
package com.daldanex.moveearth_addtional.pvp.deploy;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.pvp.PvpMatchManager;
import com.daldanex.moveearth_addtional.pvp.map.PvpMapDefinition;
import com.daldanex.moveearth_addtional.pvp.map.PvpMapGeometry;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/**
 * Samples an arena into a {@link PvpTacticalMap}. Runs as a budgeted server
 * tick job (a few thousand columns per tick); only one scan per map is queued
 * at a time.
 */
public final class PvpTacticalScanner {
    public static final PvpTacticalScanner INSTANCE = new PvpTacticalScanner();

    /**
     * Cells sampled per server tick: a 256x256 grid takes 32 ticks.
     */
    private static final int CELLS_PER_TICK = 2048;

    private final Deque<Job> queue = new ArrayDeque<>();
    /**
     * The listener defaults to a no-op so tick can call it without a null check. onFinished
     * replaces the current listener rather than adding another.
     */
    private BiConsumer<MinecraftServer, PvpTacticalMap> listener = (server, map) -> {
    };

    private PvpTacticalScanner() {
    }

    public void onFinished(BiConsumer<MinecraftServer, PvpTacticalMap> listener) {
        this.listener = listener;
    }

    public boolean scanning(String mapId) {
        // This also matches the job in progress, because the head job stays queued until it
        // finishes.
        return queue.stream().anyMatch(job -> job.map.id().equals(mapId));
    }

    /** Queues a scan, replacing any pending scan of the same map. */
    public void request(PvpMapDefinition map, UUID requester) {
        // Removal happens before the size check, so an oversized request still cancels the earlier
        // pending scan, including any partial progress on the head job.
        queue.removeIf(job -> job.map.id().equals(map.id()));
        PvpMapGeometry.Box bounds = map.bounds();
        // An oversized box returns here without queuing anything and without notifying the
        // requester.
        if (bounds.tooLarge()) {
            return;
        }
        queue.add(new Job(map, bounds, requester));
    }

    public void tick(MinecraftServer server) {
        // peek leaves the job at the head, so it resumes on later ticks.
        Job job = queue.peek();
        if (job == null) {
            return;
        }
        ServerLevel arena = server.getLevel(PvpMatchManager.ARENA);
        // Without the arena level, the job is dropped rather than retried.
        if (arena == null) {
            queue.poll();
            return;
        }
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int budget = CELLS_PER_TICK;
        // The budget counts cells, not blocks, and each cell may still walk many blocks down its
        // column. job.next is a row-major index: with width 100, next 250 gives cellX 50 and cellZ
        // 2.
        while (budget-- > 0 && job.next < job.colors.length) {
            int cellX = job.next % job.width;
            int cellZ = job.next / job.width;
            // Only the minimum-corner column of each cellSize-by-cellSize square is sampled.
            int worldX = job.box.minX() + cellX * job.cellSize;
            int worldZ = job.box.minZ() + cellZ * job.cellSize;
            // The >> 4 and & 15 split the coordinate into chunk and local column, which is also
            // correct for negative coordinates. The surface height is clamped to the box top, so
            // blocks above the arena are ignored.
            int surface = Math.min(job.box.maxY(),
                    arena.getChunk(worldX >> 4, worldZ >> 4)
                            .getHeight(Heightmap.Types.WORLD_SURFACE, worldX & 15, worldZ & 15));
            // If no block down to minY has a map colour, the cell keeps colour 0 and height offset
            // 0.
            int topY = job.box.minY();
            int mapColor = 0;
            for (int y = surface; y >= job.box.minY(); y--) {
                BlockState state = arena.getBlockState(cursor.set(worldX, y, worldZ));
                MapColor color = state.getMapColor(arena, cursor);
                if (color != MapColor.NONE) {
                    topY = y;
                    mapColor = color.id;
                    break;
                }
            }
            job.colors[job.next] = (byte) mapColor;
            // The offset is clamped to 0..255 so that PvpTacticalMap.height can recover it with an
            // unsigned read. A surface more than 255 blocks above minY is stored as 255.
            job.heights[job.next] = (byte) Math.min(255, Math.max(0, topY - job.box.minY()));
            job.next++;
        }
        // Unfinished jobs continue from job.next on the next tick.
        if (job.next < job.colors.length) {
            return;
        }
        // The job is removed only now, so scanning() reports true for the whole scan.
        queue.poll();
        // The version is the wall-clock time at completion. The job's arrays become the map's data
        // directly, which is fine because the job has left the queue.
        PvpTacticalMap result = new PvpTacticalMap(job.map.id(), System.currentTimeMillis(),
                job.box.minX(), job.box.minZ(), job.cellSize, job.width, job.depth,
                job.box.minY(), job.colors, job.heights);
        PvpTacticalSavedData.get(server).put(result);
        Moveearth_addtional.LOGGER.info("Scanned PvP tactical map {} ({}x{} cells of {} blocks)",
                result.mapId(), result.width(), result.depth(), result.cellSize());
        // With no requester, or one who is offline, only the message is skipped; the map is still
        // saved and the listener still runs.
        ServerPlayer requester = job.requester == null
                ? null
                : server.getPlayerList().getPlayer(job.requester);
        if (requester != null) {
            requester.sendSystemMessage(MoveEarthMessage.success("マップ [" + job.map.displayName() + "] "
                    + "の戦術マップを作成しました（" + result.width() + "×" + result.depth() + "マス）。"));
        }
        listener.accept(server, result);
    }

    public void clear() {
        // This drops every job, including one that is partly scanned, and nothing is saved for
        // those jobs.
        queue.clear();
    }

    /**
     * Per-scan state. colors and heights fill in row-major cell order, and next counts the cells
     * already sampled.
     */
    private static final class Job {
        final PvpMapDefinition map;
        final PvpMapGeometry.Box box;
        final UUID requester;
        final int cellSize;
        final int width;
        final int depth;
        final byte[] colors;
        final byte[] heights;
        int next;

        Job(PvpMapDefinition map, PvpMapGeometry.Box box, UUID requester) {
            this.map = map;
            this.box = box;
            this.requester = requester;
            // The arrays are sized width*depth, which satisfies PvpTacticalMap's length check. The
            // map's range check additionally requires cells() to return 1..MAX_CELLS for each
            // side.
            this.cellSize = PvpMapGeometry.cellSize(box, PvpTacticalMap.MAX_CELLS);
            this.width = PvpMapGeometry.cells(box.width(), cellSize);
            this.depth = PvpMapGeometry.cells(box.depth(), cellSize);
            this.colors = new byte[width * depth];
            this.heights = new byte[width * depth];
        }
    }
}
