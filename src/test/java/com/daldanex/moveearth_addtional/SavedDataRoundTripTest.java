package com.daldanex.moveearth_addtional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import com.daldanex.moveearth_addtional.compat.paintings.PaintingUploadSavedData;
import com.daldanex.moveearth_addtional.compat.yigd.GraveAccessPolicy;
import com.daldanex.moveearth_addtional.compat.yigd.GraveOwnershipSavedData;
import com.daldanex.moveearth_addtional.s2.nation.AbandonedStorageSavedData;
import com.daldanex.moveearth_addtional.s2.nation.NationTaxSavedData;
import com.daldanex.moveearth_addtional.s2.provenance.ActionSource;
import com.daldanex.moveearth_addtional.s2.provenance.ActuatorOwnershipSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saved data written to the world folder on stop comes back the same after a restart. */
class SavedDataRoundTripTest {
    private static final ResourceLocation OVERWORLD = ResourceLocation.withDefaultNamespace("overworld");
    private static final BlockPos POS = new BlockPos(-1200, -60, 345);

    @TempDir
    Path world;

    @Test
    void ownershipTaxAndUploadsSurviveARestart() {
        UUID actor = UUID.randomUUID();
        UUID nation = UUID.randomUUID();
        MinecraftServer server = ServerFixture.start(world);
        ActuatorOwnershipSavedData owners = ActuatorOwnershipSavedData.get(server);
        owners.put(OVERWORLD, POS, new ActionSource(actor, null, ActionSource.Kind.ATTRIBUTED));
        // A source that names nobody is not kept.
        owners.put(OVERWORLD, new BlockPos(1, 2, 3), new ActionSource(null, null, ActionSource.Kind.ATTRIBUTED));
        NationTaxSavedData tax = NationTaxSavedData.get(server);
        tax.set(nation, 50, 1000L);
        tax.set(nation, 10, 2000L);
        PaintingUploadSavedData uploads = PaintingUploadSavedData.get(server);
        uploads.record(actor, "day1");
        uploads.record(actor, "day1");

        server = ServerFixture.restart(server, world);
        assertEquals(new ActionSource(actor, null, ActionSource.Kind.ATTRIBUTED),
                ActuatorOwnershipSavedData.get(server).find(OVERWORLD, POS));
        assertNull(ActuatorOwnershipSavedData.get(server).find(OVERWORLD, new BlockPos(1, 2, 3)));
        // Clamped to 30 %, and a cut keeps the time of the last raise.
        assertEquals(new NationTaxSavedData.Rate(10, 1000L), NationTaxSavedData.get(server).rate(nation));
        assertEquals(2, PaintingUploadSavedData.get(server).usedToday(actor, "day1"));
        assertEquals(0, PaintingUploadSavedData.get(server).usedToday(actor, "day2"));
    }

    @Test
    void abandonedStorageAndGravesSurviveARestart() {
        UUID grave = UUID.randomUUID();
        UUID owner = UUID.randomUUID();
        MinecraftServer server = ServerFixture.start(world);
        AbandonedStorageSavedData abandoned = AbandonedStorageSavedData.get(server);
        AbandonedStorageSavedData.Key key = AbandonedStorageSavedData.Key.of(OVERWORLD, POS);
        assertTrue(abandoned.mark(key, 0L));
        assertFalse(abandoned.mark(key, 500L));
        GraveOwnershipSavedData graves = GraveOwnershipSavedData.get(server);
        graves.remember(grave, new GraveAccessPolicy.Ownership(owner, UUID.randomUUID(), false));
        graves.placed(grave, OVERWORLD, POS, true);

        server = ServerFixture.restart(server, world);
        // The first sighting is kept, and time 0 is stored as 1 so it still reads as lost.
        assertEquals(1L, AbandonedStorageSavedData.get(server).lostAt(OVERWORLD, POS));
        AbandonedStorageSavedData.get(server).retainOnly(Set.of());
        assertEquals(0L, AbandonedStorageSavedData.get(server).lostAt(OVERWORLD, POS));
        // The same placement read back is no move, so the grave stays locked; a move abroad unlocks it.
        GraveOwnershipSavedData loaded = GraveOwnershipSavedData.get(server);
        loaded.placed(grave, OVERWORLD, POS, false);
        assertFalse(loaded.find(grave).unlocked());
        loaded.placed(grave, OVERWORLD, new BlockPos(0, 64, 0), false);
        assertTrue(loaded.find(grave).unlocked());
    }
}
