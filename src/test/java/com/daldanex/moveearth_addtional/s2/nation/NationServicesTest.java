/*
 * Boots a server from a fresh copy of the example world and checks nation services through their
 * saved data and the lines players receive. The tests cover tax gathered into the EAST treasury on
 * a 6000-tick cycle and paid out on shutdown, a tax-rate change with its broadcast and raise
 * cooldown, storages lying outside every territory being marked and reported once, and a one-time
 * flag that opens an abandoned chest as take-only. Each test starts its own server into the server
 * field, and the @AfterEach hook stops whichever server that field holds last, so a test that
 * restarts must reassign it.
 */
package com.daldanex.moveearth_addtional.s2.nation;

import static com.daldanex.moveearth_addtional.ServerFixture.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.daldanex.moveearth_addtional.ServerFixture;
import com.daldanex.moveearth_addtional.economy.EconomyLedgerSavedData;
import com.daldanex.moveearth_addtional.s2.notification.NationNotificationSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Example;

/** Nation tax and abandoned storage on a copy of example/world. */
class NationServicesTest {
    /**
     * The nation whose treasury and notices are read; it must equal the id the example world's
     * data gives that nation, or every balance and notice lookup comes back empty.
     */
    private static final UUID EAST = UUID.fromString("e0000000-0000-4000-8000-000000000001");
    private static final ResourceLocation OVERWORLD = ResourceLocation.withDefaultNamespace("overworld");
    /**
     * The prepared chest lies outside every territory, so the storage test expects it to be
     * marked; the take-only test opens the same chest.
     */
    private static final BlockPos CHEST = new BlockPos(500, 64, 500);
    /**
     * Any ordinary item would do: it is only offered to a slot's mayPlace to tell a take-only slot
     * from a normal one.
     */
    private static final ItemStack CARROT = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("carrot")));

    /**
     * JUnit makes a new empty directory for each test, so saved data written by one test never
     * reaches another.
     */
    @TempDir
    Path world;
    MinecraftServer server;

    @AfterEach
    void stop() {
        // Stops only the server held last; in the tax test the earlier instances are stopped
        // inside the test before the field is replaced.
        server.stop();
    }

    /**
     * Takes the server as an argument rather than using the field, so it reads the ledger of
     * whichever instance is passed, including a stopped one.
     */
    private static long treasury(MinecraftServer server) {
        return EconomyLedgerSavedData.get(server).balance(EconomyLedgerSavedData.Account.nation(EAST));
    }

    private static List<String> shown(ServerPlayer player) {
        // Renders each received component in en_us so assertions compare plain text, § colour
        // codes included.
        return player.receivedMessages().stream().map(line -> line.getString(Example.language("en_us"))).toList();
    }

    @Test
    void gatheredTaxIsPaidInEvery6000TicksAndWhenTheServerStops() {
        server = ServerFixture.start(ServerFixture.exampleWorld(world));
        // 5999 ticks leave the starting 5000 untouched; the 6000th tick pays the gathered tax,
        // giving 5250.
        tick(server, 5999);
        assertEquals(5000, treasury(server));
        tick(server, 1);
        assertEquals(5250, treasury(server));

        // The next gathering waits for no interval once the server stops.
        server.stop();
        // The ledger is serialized from the stopped server, an unpaid job-tax entry of 40 for EAST
        // is appended to PendingJobTax (list of compound tags, type 10), and the file is written
        // back for the next start to load.
        CompoundTag ledger = EconomyLedgerSavedData.get(server).save(new CompoundTag(), server.registryAccess());
        CompoundTag gathered = new CompoundTag();
        gathered.putUUID("Nation", EAST);
        gathered.putLong("Amount", 40);
        ledger.getList("PendingJobTax", 10).add(gathered);
        ServerFixture.writeData(world, "moveearth_economy_ledger", ledger);
        // This start and stop runs no ticks, so only the shutdown can pay the pending 40; the
        // third start then reads 5250 + 40 = 5290.
        server = ServerFixture.start(world);
        server.stop();
        server = ServerFixture.start(world);
        assertEquals(5290, treasury(server));
    }

    @Test
    void aRateChangeTellsTheNationAndARaiseWithinTheCooldownWaits() {
        server = ServerFixture.start(ServerFixture.exampleWorld(world));
        ServerPlayer alice = server.getPlayerList().join("Alice");
        ServerPlayer carol = server.getPlayerList().join("Carol");
        // setRate returns whether the change went through; the raise from 0 to 20 is announced to
        // Alice and Carol with identical text naming Carol.
        assertTrue(NationTaxService.setRate(carol, 20));
        String changed = "§bThe nation tax changed from 0 to 20 percent (changed by Carol).";
        assertEquals(List.of(changed), shown(alice));
        assertEquals(List.of(changed), shown(carol));

        // Alice's raise right after Carol's is refused, and the remaining time reads 24 hours 0
        // minutes because no tick has run since the first change.
        assertFalse(NationTaxService.setRate(alice, 25));
        assertEquals(List.of(changed, "§eYou cannot raise the nation tax again yet (24 hours 0 minutes more)."), shown(alice));
    }

    @Test
    void storagesLeftOutsideEveryTerritoryAreMarkedAndTheirNationToldOnce() {
        // Only the world copy is made here, so the ownership file can be written before the server
        // reads it at start.
        ServerFixture.exampleWorld(world);
        // Beside the prepared chest: one of 東国's inside its land, and one of a nation long gone.
        CompoundTag storages = new CompoundTag();
        ListTag list = new ListTag();
        // Three records: CHEST and a position at 1005, 64, 0, both owned by EAST, and one owned by
        // a random id that matches no nation.
        for (Object[] storage : new Object[][]{{CHEST, EAST}, {new BlockPos(1005, 64, 0), EAST},
                {new BlockPos(600, 64, 600), UUID.randomUUID()}}) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Dimension", OVERWORLD.toString());
            // Positions are stored as packed BlockPos longs and owners as UUID tags, the layout
            // the storage ownership data is read from.
            entry.putLong("Pos", ((BlockPos) storage[0]).asLong());
            entry.putUUID("Owner", (UUID) storage[1]);
            list.add(entry);
        }
        storages.put("Storages", list);
        ServerFixture.writeData(world, "moveearth_storage_ownership", storages);
        server = ServerFixture.start(world);
        ServerPlayer carol = server.getPlayerList().join("Carol");
        ServerPlayer bob = server.getPlayerList().join("Bob");
        // After 6000 ticks the check has run once.
        tick(server, 6000);

        AbandonedStorageSavedData marks = AbandonedStorageSavedData.get(server);
        // A lostAt of 0 means unmarked; CHEST and the storage of the unknown owner get a positive
        // time, while the one at 1005 stays 0 because it lies inside EAST land.
        long lostAt = marks.lostAt(OVERWORLD, CHEST);
        assertTrue(lostAt > 0L);
        assertEquals(0L, marks.lostAt(OVERWORLD, new BlockPos(1005, 64, 0)));
        assertTrue(marks.lostAt(OVERWORLD, new BlockPos(600, 64, 600)) > 0L);
        // The count is 1 even though two storages were marked: only CHEST belongs to EAST, so it
        // is also the first position named.
        String told = "§b1 of your nation's storages are outside every territory (the first at 500, 64, 500). "
                + "After 4 open hours, anyone may take from their chests.";
        assertEquals(List.of(told), shown(carol));
        // Bob, online at the same time, must receive nothing at all.
        assertEquals(List.of(), bob.receivedMessages());
        // Besides the chat line, a stored notice for EAST records the dimension and position of
        // the storage.
        NationNotificationSavedData.Notice notice = NationNotificationSavedData.get(server).notices(EAST).getFirst();
        assertEquals(OVERWORLD, notice.dimension());
        assertEquals(CHEST, notice.pos());

        // A storage already marked keeps its time and is not told of again.
        tick(server, 6000);
        assertEquals(lostAt, marks.lostAt(OVERWORLD, CHEST));
        assertEquals(1, carol.receivedMessages().size());
        assertEquals(1, NationNotificationSavedData.get(server).notices(EAST).size());
    }

    @Test
    void anAbandonedChestOpenedInTheSameTickOnlyGivesItemsUp() {
        server = ServerFixture.start(ServerFixture.exampleWorld(world));
        ServerPlayer bob = server.getPlayerList().join("Bob");
        // opened arms the flag for Bob at CHEST; his next use of that chest, in the same tick,
        // gets a 27-slot menu whose slots refuse items.
        AbandonedStorageService.opened(bob, CHEST);
        Example.use(bob, CHEST, null);
        ChestMenu menu = (ChestMenu) bob.containerMenu;
        assertEquals(27, menu.slots.size());
        assertFalse(menu.slots.get(0).mayPlace(CARROT));
        // Slot indices stay as in an ordinary chest; only placement is changed.
        assertEquals(5, menu.slots.get(5).index);
        assertEquals(List.of("This abandoned chest only gives items up: nothing can be put in."), shown(bob));

        // The flag is spent: the next opening is an ordinary chest.
        Example.use(bob, CHEST, null);
        assertTrue(bob.containerMenu.slots.get(0).mayPlace(CARROT));
    }
}
