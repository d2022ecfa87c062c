/*
 * Holds a sampled arena grid as two parallel byte arrays, one map colour id and one height offset
 * per cell, and converts it to and from a single deflated blob. compressed puts all colors first,
 * then all heights, and deflates them. fromCompressed inflates exactly width*depth*2 bytes and
 * splits them back in that same order, so the two methods must keep the layout in step. Both the
 * compact constructor and fromCompressed reject sizes outside 1..MAX_CELLS, so every instance has
 * arrays of exactly width*depth bytes.
 */
package com.daldanex.moveearth_addtional.pvp.deploy;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * A tactical map sampled from the arena: a coarse grid of MapColor ids plus a
 * relative height per cell for shading. Built by the scanner.
 */
public record PvpTacticalMap(String mapId, long version, int originX, int originZ, int cellSize,
                             int width, int depth, int baseY, byte[] colors, byte[] heights) {
    /** Maximum number of cells on each side of the grid. */
    public static final int MAX_CELLS = 256;

    /**
     * The checks run before any field is assigned. A side is at most 256 cells, so width*depth is
     * at most 65536 and cannot overflow.
     */
    public PvpTacticalMap {
        if (width <= 0 || depth <= 0 || width > MAX_CELLS || depth > MAX_CELLS) {
            throw new IllegalArgumentException("Tactical map size out of range: " + width + "x" + depth);
        }
        if (colors.length != width * depth || heights.length != width * depth) {
            throw new IllegalArgumentException("Tactical map data does not match its size");
        }
    }

    /** Map color id of a cell; row-major (z outer, x inner). */
    public int color(int cellX, int cellZ) {
        // Masking with 0xFF reads the signed byte as 0..255, so a stored -1 gives 255. A cellX
        // outside 0..width-1 whose index still lands inside the array reads a neighbouring row
        // instead of failing.
        return colors[cellZ * width + cellX] & 0xFF;
    }

    /** Absolute surface height of a cell. */
    public int height(int cellX, int cellZ) {
        // Heights are stored as unsigned offsets above baseY. For example, baseY 60 with a stored
        // byte of -56 (200 unsigned) gives 260.
        return baseY + (heights[cellZ * width + cellX] & 0xFF);
    }

    /** Deflated colors followed by heights. */
    public byte[] compressed() {
        // This relies on heights being the same length as colors, which the constructor enforces.
        byte[] raw = new byte[colors.length * 2];
        System.arraycopy(colors, 0, raw, 0, colors.length);
        System.arraycopy(heights, 0, raw, colors.length, heights.length);
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();
        // The initial capacity is only a guess; the stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length / 4 + 64);
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            // Each pass copies at most 8192 deflated bytes. The loop continues until the deflater
            // reports that all of the finished input has been emitted.
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        // This releases the deflater's native zlib memory, which is not freed by garbage
        // collection promptly.
        deflater.end();
        return out.toByteArray();
    }

    public static PvpTacticalMap fromCompressed(String mapId, long version, int originX, int originZ,
                                                int cellSize, int width, int depth, int baseY,
                                                byte[] data) {
        // Sizes are validated before allocation, so a bad stored width or depth cannot request an
        // oversized buffer.
        if (width <= 0 || depth <= 0 || width > MAX_CELLS || depth > MAX_CELLS) {
            throw new IllegalArgumentException("Tactical map size out of range: " + width + "x" + depth);
        }
        int cells = width * depth;
        byte[] raw = new byte[cells * 2];
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        try {
            int total = 0;
            // Inflation fills the remaining tail of raw. Anything in data beyond 2*cells output
            // bytes is never read.
            while (total < raw.length && !inflater.finished()) {
                int read = inflater.inflate(raw, total, raw.length - total);
                // Zero progress while the inflater needs more input or a dictionary means the
                // stream ran out. Breaking here avoids an endless loop and leaves total short.
                if (read == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                total += read;
            }
            if (total != raw.length) {
                throw new IllegalArgumentException("Tactical map data is truncated");
            }
        } catch (DataFormatException exception) {
            // Truncated and malformed data both surface as IllegalArgumentException, which is the
            // exception the saved-data loader catches.
            throw new IllegalArgumentException("Tactical map data is corrupt", exception);
        } finally {
            // This runs on success and on every failure path, freeing native inflater memory.
            inflater.end();
        }
        byte[] colors = new byte[cells];
        byte[] heights = new byte[cells];
        System.arraycopy(raw, 0, colors, 0, cells);
        System.arraycopy(raw, cells, heights, 0, cells);
        return new PvpTacticalMap(mapId, version, originX, originZ, cellSize, width, depth, baseY, colors, heights);
    }
}
