/*
 * Writes ownership, tax, upload, abandoned-storage and grave records through their saved-data
 * classes, restarts the server on the same world folder, and reads them back through fresh
 * get(server) lookups. Because every lookup after a restart belongs to the new server, the
 * assertions compare what the disk held, not the objects that were written. The nation test works
 * the other way: it writes raw nation NBT into the folder before the first start, so only loading
 * is exercised. JUnit gives each test method its own empty folder.
 */
package com.daldanex.moveearth_addtional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import com.daldanex.moveearth_addtional.compat.paintings.PaintingUploadSavedData;
import com.daldanex.moveearth_addtional.compat.yigd.GraveAccessPolicy;
import com.daldanex.moveearth_addtional.compat.yigd.GraveOwnershipSavedData;
import com.daldanex.moveearth_addtional.s2.S2Permission;
import com.daldanex.moveearth_addtional.s2.nation.AbandonedStorageSavedData;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.s2.nation.NationTaxSavedData;
import com.daldanex.moveearth_addtional.s2.provenance.ActionSource;
import com.daldanex.moveearth_addtional.s2.provenance.ActuatorOwnershipSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saved data written to the world folder on stop comes back the same after a restart. */
class SavedDataRoundTripTest {
    /**
     * Every record uses this one dimension key. The position has a negative x and y, so signed
     * coordinates pass through the saved form.
     */
    private static final ResourceLocation OVERWORLD = ResourceLocation.withDefaultNamespace("overworld");
    private static final BlockPos POS = new BlockPos(-1200, -60, 345);

    /**
     * JUnit creates a new empty directory for each test method, so one test never sees another
     * test's world.
     */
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
        // The first call asks for 50 at time 1000 and is stored as 30. The second asks for 10 at
        // time 2000, which is a cut, so the rate becomes 10 while its time stays 1000, as the
        // assertion after the restart expects.
        tax.set(nation, 50, 1000L);
        tax.set(nation, 10, 2000L);
        PaintingUploadSavedData uploads = PaintingUploadSavedData.get(server);
        // Two uploads go under the same day key, so usedToday reads 2 for it. A day key with no
        // uploads reads 0.
        uploads.record(actor, "day1");
        uploads.record(actor, "day1");

        // Every saved-data instance used after this line has to come from the files that stop
        // wrote.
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
        // mark returns true only for a key that is not yet marked. The second call, at time 500,
        // is refused and leaves the first time in place.
        assertTrue(abandoned.mark(key, 0L));
        assertFalse(abandoned.mark(key, 500L));
        GraveOwnershipSavedData graves = GraveOwnershipSavedData.get(server);
        graves.remember(grave, new GraveAccessPolicy.Ownership(owner, UUID.randomUUID(), false));
        graves.placed(grave, OVERWORLD, POS, true);

        server = ServerFixture.restart(server, world);
        // The first sighting is kept, and time 0 is stored as 1 so it still reads as lost.
        assertEquals(1L, AbandonedStorageSavedData.get(server).lostAt(OVERWORLD, POS));
        // An empty retain set drops every key, so the position then reads 0, which means not lost.
        AbandonedStorageSavedData.get(server).retainOnly(Set.of());
        assertEquals(0L, AbandonedStorageSavedData.get(server).lostAt(OVERWORLD, POS));
        // The same placement read back is no move, so the grave stays locked; a move abroad unlocks it.
        GraveOwnershipSavedData loaded = GraveOwnershipSavedData.get(server);
        loaded.placed(grave, OVERWORLD, POS, false);
        assertFalse(loaded.find(grave).unlocked());
        loaded.placed(grave, OVERWORLD, new BlockPos(0, 64, 0), false);
        assertTrue(loaded.find(grave).unlocked());
    }

    @Test
    void nationPermissionsAndRelationsFollowTheWorldData() {
        UUID east = UUID.randomUUID();
        UUID west = UUID.randomUUID();
        UUID owner = UUID.randomUUID();
        UUID officer = UUID.randomUUID();
        UUID citizen = UUID.randomUUID();
        // The nation data is built in the NBT layout that NationSavedData reads: a Nations list
        // and a Relations list under one compound.
        ListTag nations = new ListTag();
        nations.add(nation(east, owner, Map.of(owner, "owner", officer, "officer", citizen, "member")));
        // A player listed in a second nation still belongs to the first only.
        nations.add(nation(west, UUID.randomUUID(), Map.of(officer, "officer")));
        CompoundTag data = new CompoundTag();
        data.put("Nations", nations);
        // The relation is stored once, with west as A and east as B. The assertions below query it
        // in the opposite order.
        ListTag relations = new ListTag();
        CompoundTag allied = new CompoundTag();
        allied.putUUID("A", west);
        allied.putUUID("B", east);
        allied.putString("Relation", "ALLIED");
        relations.add(allied);
        data.put("Relations", relations);
        ServerFixture.writeData(world, "moveearth_nations", data);
        NationSavedData loaded = NationSavedData.get(ServerFixture.start(world));

        assertEquals(Optional.of(east), loaded.nationIdFor(officer));
        // The owner passes a check that no role lists. The officer gets only what its role names,
        // MANAGE_DISPATCH. A citizen whose role "member" has no entry in Roles gets nothing, the
        // same as a stranger.
        assertTrue(loaded.can(owner, S2Permission.BASTION_ACCESS));
        assertTrue(loaded.can(officer, S2Permission.MANAGE_DISPATCH));
        assertFalse(loaded.can(officer, S2Permission.BASTION_ACCESS));
        assertFalse(loaded.can(citizen, S2Permission.MANAGE_DISPATCH));
        assertFalse(loaded.can(UUID.randomUUID(), S2Permission.MANAGE_DISPATCH));
        // A relation reads the same from either side; none recorded, or no nation, is neutral.
        assertTrue(loaded.isAllied(east, west));
        assertEquals(NationSavedData.DiplomacyRelation.NEUTRAL, loaded.relation(east, UUID.randomUUID()));
        assertFalse(loaded.isAllied(east, null));
        assertTrue(loaded.nation(null).isEmpty());
    }

    /**
     * Builds one nation compound with a single defined role, officer. Its permission string holds
     * one known name and one that matches no S2Permission. Loading still grants the known one (the
     * officer assertion shows this), so an unknown name does not spoil the rest of the list.
     */
    private static CompoundTag nation(UUID id, UUID owner, Map<UUID, String> members) {
        CompoundTag nation = new CompoundTag();
        nation.putUUID("Id", id);
        nation.putString("Name", "国");
        nation.putUUID("Owner", owner);
        ListTag roles = new ListTag();
        CompoundTag officer = new CompoundTag();
        officer.putString("Id", "officer");
        officer.putString("Permissions", "MANAGE_DISPATCH,UNKNOWN_PERMISSION");
        roles.add(officer);
        nation.put("Roles", roles);
        ListTag list = new ListTag();
        // Map.of has no fixed iteration order, so members enter the list in any order. The tests
        // only look members up by id.
        members.forEach((player, role) -> {
            CompoundTag member = new CompoundTag();
            member.putUUID("Id", player);
            member.putString("Role", role);
            list.add(member);
        });
        nation.put("Members", list);
        return nation;
    }
}
