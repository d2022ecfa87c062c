/*
 * Checks PvpTacticalMap's compressed form and its storage in PvpTacticalSavedData. map() builds a
 * 12-cell map whose bytes can only round-trip if they are read unsigned, then compresses it and
 * restores it with the same sizes. Bad or mismatched data must be refused. A saved map must
 * survive a restart, and one whose stored data is damaged must be left out when loading.
 */
package com.daldanex.moveearth_addtional.pvp.deploy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;

import com.daldanex.moveearth_addtional.ServerFixture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PvpTacticalMapTest {
    private static PvpTacticalMap map(String id) {
        // The colours run from 200 to 211, above the signed byte range, so reading them signed
        // would go negative. The heights run from 0 to 220 in steps of 20.
        byte[] colors = new byte[12];
        byte[] heights = new byte[12];
        for (int i = 0; i < 12; i++) {
            colors[i] = (byte) (200 + i);
            heights[i] = (byte) (i * 20);
        }
        return new PvpTacticalMap(id, 7L, -64, 32, 4, 4, 3, 60, colors, heights);
    }

    @Test
    void compressedMapComesBackCellForCell() {
        PvpTacticalMap map = map("arena");
        // Restoring uses the same id and sizes that built the map, and only the compressed bytes
        // come from the map itself.
        PvpTacticalMap back = PvpTacticalMap.fromCompressed("arena", 7L, -64, 32, 4, 4, 3, 60, map.compressed());
        assertArrayEquals(map.colors(), back.colors());
        assertArrayEquals(map.heights(), back.heights());
        // Colors and heights read unsigned: 211 is no negative byte, 220 blocks above base.
        assertEquals(211, back.color(3, 2));
        assertEquals(60 + 220, back.height(3, 2));
    }

    @Test
    void truncatedCorruptOrOversizedDataIsRefused() {
        byte[] data = map("arena").compressed();
        assertThrows(IllegalArgumentException.class,
                () -> PvpTacticalMap.fromCompressed("arena", 7L, 0, 0, 4, 4, 3, 60, Arrays.copyOf(data, data.length / 2)));
        assertThrows(IllegalArgumentException.class,
                () -> PvpTacticalMap.fromCompressed("arena", 7L, 0, 0, 4, 4, 3, 60, new byte[]{1, 2, 3, 4}));
        assertThrows(IllegalArgumentException.class,
                () -> PvpTacticalMap.fromCompressed("arena", 7L, 0, 0, 4, 257, 3, 60, data));
    }

    @Test
    void savedMapsSurviveARestartAndACorruptOneIsDropped(@TempDir Path world) {
        MinecraftServer server = ServerFixture.start(world);
        PvpTacticalSavedData.get(server).put(map("arena"));
        // Restarting reloads the saved data from disk, so the map read here comes from the saved
        // copy.
        server = ServerFixture.restart(server, world);
        assertArrayEquals(map("arena").colors(), PvpTacticalSavedData.get(server).get("arena").orElseThrow().colors());

        CompoundTag saved = PvpTacticalSavedData.get(server).save(new CompoundTag(), server.registryAccess());
        // Replacing arena's data with two bytes makes it unreadable, and loading leaves that map
        // out rather than failing.
        saved.getCompound("Maps").getCompound("arena").putByteArray("Data", new byte[]{9, 9});
        assertTrue(PvpTacticalSavedData.load(saved, server.registryAccess()).get("arena").isEmpty());
    }
}
