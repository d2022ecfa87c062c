/*
 * Exercises vehicle records bound to physics bodies on a server opened from a temporary world
 * copy. Bodies are assembled by console command or SubLevelAssemblyHelper and time is advanced
 * with tick. Results are read from vehicle, loot and notification saved data, the level's body
 * list and the lines that run returns. open can be called again after a stop to reopen the same
 * directory, which the restart and seeded-grants tests rely on. Many waits count from open: its
 * single tick plus the 42 in assembleVehicle mean 43 ticks have passed once assembleVehicle
 * returns.
 */
package com.daldanex.moveearth_addtional.compat.vehicle;

import static com.daldanex.moveearth_addtional.ServerFixture.run;
import static com.daldanex.moveearth_addtional.ServerFixture.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.daldanex.moveearth_addtional.ServerFixture;
import com.daldanex.moveearth_addtional.s2.notification.NationNotificationSavedData;
import com.daldanex.moveearth_addtional.s2.vehicle.VehicleLootSavedData;
import com.daldanex.moveearth_addtional.s2.vehicle.VehicleSavedData;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.command.SableAssembleCommands;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Example;

/** Vehicles on Sable bodies on a copy of example/world: vehicle ba5e0001 of 東国, a debris crowd, a raid wreck. */
class VehicleJobsTest {
    /**
     * The example world's vehicle, its owning nation and the core's world position, which the
     * record and body fields are compared against.
     */
    private static final UUID VEHICLE = UUID.fromString("ba5e0001-0000-4000-8000-000000000001");
    private static final UUID EAST = UUID.fromString("e0000000-0000-4000-8000-000000000001");
    private static final BlockPos CORE = new BlockPos(2000, 64, 0);

    @TempDir
    Path world;
    MinecraftServer server;
    ServerLevel level;
    CommandSourceStack console;

    @BeforeEach
    void start() {
        // The copy is made once, before open; open only starts a server on the directory, so a
        // test can stop it, change saved data and open the same world again.
        ServerFixture.exampleWorld(world);
        open();
    }

    private void open() {
        server = ServerFixture.start(world);
        level = server.overworld();
        console = server.createCommandSourceStack();
        // The first tick puts the integrity watch on the level's bodies.
        tick(server, 1);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private VehicleSavedData.VehicleRecord record() {
        // An empty Optional becomes null, so removal can be checked with assertNull.
        return VehicleSavedData.get(server).vehicle(VEHICLE).orElse(null);
    }

    /** Sable's assembly of the vehicle's blocks, then the wait before its heal (eight heals a tick). */
    private ServerSubLevel assembleVehicle() {
        // Assembles the 3 × 2 × 3 area around the core at 2000 64 0.
        run(console, "sable assemble area 1999 63 -1 2001 64 1");
        tick(server, 42);
        // After assembly the core's blocks live in the body's plot, so the body is found through
        // the core's plot position.
        return (ServerSubLevel) Sable.HELPER.getContaining(level, Sable.HELPER.plotPositionAt(level, CORE));
    }

    private List<ServerSubLevel> bodies() {
        return SubLevelContainer.getContainer(level).getAllSubLevels();
    }

    @Test
    void anAssembledBodyIsHealedOntoTheVehicleAndTheAdminCommandsWorkOnIt() {
        ServerSubLevel body = assembleVehicle();
        // After the heal the record names the new body and the core's plot position, and the body
        // carries the vehicle id and the nation tag.
        assertEquals(body.getUniqueId(), record().subLevelId());
        assertEquals(Sable.HELPER.plotPositionAt(level, CORE), record().corePos());
        assertEquals(VEHICLE, SableVehicleTopology.boundVehicleId(body));
        assertEquals(EAST, SableVehicleTopology.taggedNation(body));

        ServerPlayer alice = server.getPlayerList().join("Alice");
        // The vehicleadmin commands are run as Alice at permission level 2.
        alice.setPermissionLevel(2);
        alice.setPos(2000, 64, 6);
        // Nothing looked at: refused. Looking at the vehicle: its record, as the body carries it.
        assertEquals(List.of("§c構造物（Sableの物理ボディ）を見て実行してください。"), run(alice.createCommandSourceStack(), "vehicleadmin info"));
        alice.lookAt(CORE);
        List<String> info = run(alice.createCommandSourceStack(), "vehicleadmin info");
        assertTrue(info.contains("§7紐付いた車両: §fba5e0001 §a(記録あり)"));
        assertTrue(info.contains("§7所有国: §f東国 §7(刻印: 東国)"));
        // heal finds nothing because the assembly heal already bound the body.
        assertEquals(List.of("§7直すものは見つかりませんでした。"), run(alice.createCommandSourceStack(), "vehicleadmin heal"));
        // relink needs a prefix of at least four characters that matches exactly one vehicle:
        // "ba5" is too short and "0000" matches no record.
        assertEquals(List.of("§c4文字以上で、1台に絞れるIDを指定してください（/vehicleadmin info で確認）。"),
                run(alice.createCommandSourceStack(), "vehicleadmin relink ba5"));
        assertEquals(List.of("§c該当する車両の記録がありません。"), run(alice.createCommandSourceStack(), "vehicleadmin relink 0000"));

        // The success line shows the first 8 characters of the body's id.
        assertEquals(List.of("§a構造物 " + body.getUniqueId().toString().substring(0, 8) + " を車両 ba5e0001 に紐付けました。"),
                run(alice.createCommandSourceStack(), "vehicleadmin relink ba5e0001"));
        assertEquals(List.of("§a車両 ba5e0001 の記録を削除しました。"), run(alice.createCommandSourceStack(), "vehicleadmin remove ba5e0001"));
        assertNull(record());
    }

    @Test
    void aBodyUnloadedBeforeItsHealIsHealedWhenItLoadsAgain() {
        // There is no wait after assembly here, so the body is unloaded before its heal can run.
        run(console, "sable assemble area 1999 63 -1 2001 64 1");
        ServerSubLevel body = (ServerSubLevel) Sable.HELPER.getContaining(level, Sable.HELPER.plotPositionAt(level, CORE));
        SubLevelContainer.getContainer(level).removeSubLevel(body, SubLevelRemovalReason.UNLOADED);
        // The body stays absent for 60 ticks, longer than assembleVehicle's 42-tick wait.
        tick(server, 60);
        // A new body object with the same id, plot and pose is added, as when the body loads
        // again; 42 ticks later it is healed onto the record.
        SubLevelContainer.getContainer(level).add(new ServerSubLevel(body.getUniqueId(), level, body.getPlot(), body.logicalPose(), null));
        tick(server, 42);
        assertEquals(body.getUniqueId(), record().subLevelId());
    }

    @Test
    void removingTheBodyLosesTheRecordAndTellsTheNation() {
        ServerPlayer carol = server.getPlayerList().join("Carol");
        ServerSubLevel body = assembleVehicle();
        SubLevelContainer.getContainer(level).removeSubLevel(body, SubLevelRemovalReason.REMOVED);
        // The loss is handled 20 ticks after removal: after 19 the record remains, and one tick
        // later it is gone.
        tick(server, 19);
        assertTrue(record() != null);
        tick(server, 1);
        assertNull(record());
        // Carol receives exactly this one line, and the nation's first notice is typed
        // VEHICLE_DESTROYED.
        assertEquals(List.of("§b自国の車両（ba5e0001）の物理構造物が失われたため、車両の記録を削除しました。積み荷の補填は運営に相談してください"),
                carol.receivedMessages().stream().map(line -> line.getString()).toList());
        assertEquals(NationNotificationSavedData.EventType.VEHICLE_DESTROYED,
                NationNotificationSavedData.get(server).notices(EAST).getFirst().type());
    }

    @Test
    void theCargoIsBackedUpWhenTheServerStopsAndHandedBackInNamedBoxes() {
        assembleVehicle();
        // The backup is written as the server stops; starting again on the same directory shows
        // that it persisted.
        server.stop();
        server = ServerFixture.start(world);
        ServerPlayer alice = server.getPlayerList().join("Alice");
        alice.setPermissionLevel(2);
        List<String> list = run(alice.createCommandSourceStack(), "vehicleadmin cargo list");
        assertEquals("§6=== 車両の積み荷記録 (1台) ===", list.getFirst());
        // The middle of the line is a timestamp that varies, so only the start and the end are
        // compared.
        assertTrue(list.get(1).startsWith("§bba5e0001 §f東国 §7最新 ") && list.get(1).endsWith(" / 収納1個 / アイテム24個 / 記録1件"));
        List<String> show = run(alice.createCommandSourceStack(), "vehicleadmin cargo show ba5e0001");
        assertTrue(show.getFirst().endsWith("(サーバー停止時) ==="));
        // 16 carrots and 8 gold blocks make the 24 items in the list line.
        assertEquals(List.of("  §fminecraft:carrot §7×16", "  §fminecraft:gold_block §7×8"), show.subList(1, 3));
        // With only one record kept, asking for generation 2 is refused.
        assertEquals(List.of("§cその世代の記録はありません（1件まで）。"), run(alice.createCommandSourceStack(), "vehicleadmin cargo show ba5e0001 2"));

        // give puts a shulker box in Alice's first slot, with the nation in its name and the
        // stacks in the order show listed them.
        run(alice.createCommandSourceStack(), "vehicleadmin cargo give ba5e0001");
        var box = alice.getInventory().getItem(0);
        assertEquals(Items.SHULKER_BOX, box.getItem());
        assertTrue(box.get(DataComponents.CUSTOM_NAME).getString().startsWith("補填 東国 "));
        assertEquals(List.of(16, 8), box.get(DataComponents.CONTAINER).items().stream().map(stack -> stack.getCount()).toList());
    }

    @Test
    void aCrowdOfCorelessBodiesIsWarnedAboutThenThinnedAndRefusesMore() {
        ServerPlayer bob = server.getPlayerList().join("Bob");
        // Bob stands beside the example world's debris crowd, near z -296.
        bob.setPos(0, 64, -296);
        tick(server, 100);
        assertEquals(List.of("§e9 small debris bodies nearby will be cleaned up in 60 seconds."),
                bob.receivedMessages().stream().map(line -> line.getString(Example.language("en_us"))).toList());
        long crowd = bodies().stream().filter(body -> body.logicalPose().position().z() < -290).count();
        assertEquals(9, crowd);
        // After another 1200 ticks, the 60 seconds the warning named, one body has been removed,
        // leaving eight.
        tick(server, 1200);
        assertEquals(8, bodies().stream().filter(body -> body.logicalPose().position().z() < -290).count());

        // Eight is the most allowed: a ninth is refused, whether assembled or shattered loose.
        level.setBlock(new BlockPos(1, 64, -298), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(List.of("§e半径16ブロック内の物理ボディが9個になるため組み立てできません（上限8個）。"),
                run(console, "sable assemble area 1 64 -298 1 64 -298"));
        assertFalse(SableAssembleCommands.shatterBlockToSubLevel(level, new BlockPos(1, 64, -298)));
        assertTrue(level.getBlockState(new BlockPos(1, 64, -298)).is(Blocks.STONE));
        // A vehicle core keeps its body out of the cleanup.
        assertTrue(SableBodyProtection.inspect(level, assembleVehicle()).protectedBody());
    }

    @Test
    void aBodyBreakingApartIntoACrowdWaitsToSplit() {
        // A line of three blocks two blocks from the crowd's edge; the middle one is broken.
        for (int x = 10; x <= 12; x++) level.setBlock(new BlockPos(x, 64, -300), Blocks.STONE.defaultBlockState(), 3);
        ServerSubLevel line = SubLevelAssemblyHelper.assembleBlocks(level, new BlockPos(10, 64, -300),
                List.of(new BlockPos(10, 64, -300), new BlockPos(11, 64, -300), new BlockPos(12, 64, -300)),
                BoundingBox3i.of(new BlockPos(10, 64, -300), new BlockPos(12, 64, -300)));
        // Removing the middle block in the body's plot would split the line in two; beside the
        // crowd the split waits, so there are nine crowd bodies plus the line, ten in all.
        level.removeBlock(Sable.HELPER.plotPositionAt(level, new BlockPos(11, 64, -300)), false);
        tick(server, 1);
        assertEquals(10, bodies().stream().filter(body -> body.logicalPose().position().z() < -290).count());
        // Without the crowd the split goes ahead on the retry.
        for (ServerSubLevel body : bodies()) {
            if (body != line && body.logicalPose().position().z() < -290) SubLevelContainer.getContainer(level)
                    .removeSubLevel(body, SubLevelRemovalReason.REMOVED);
        }
        // Twenty ticks after the break the line is still whole; at 21 the retried split has made
        // two bodies.
        tick(server, 19);
        assertEquals(List.of(line), bodies().stream().filter(body -> body.logicalPose().position().z() < -290).toList());
        tick(server, 1);
        assertEquals(2, bodies().stream().filter(body -> body.logicalPose().position().z() < -290).count());
    }

    @Test
    void aFinishedRaidsWreckIsSweptUnlessAVehicleControlsIt() {
        // The example world's raid wreck at 3000 64 0.
        ServerSubLevel wreck = (ServerSubLevel) Sable.HELPER.getContaining(level, Sable.HELPER.plotPositionAt(level, new BlockPos(3000, 64, 0)));
        // A second wreck breaks in two before the sweep first sees it: the piece only knows its parent.
        for (int x = 10; x <= 12; x++) level.setBlock(new BlockPos(x, 64, 300), Blocks.STONE.defaultBlockState(), 3);
        // The three-block body named "raid #5" loses its middle before any tick, so its pieces
        // exist before the sweep's first pass.
        SubLevelAssemblyHelper.assembleBlocks(level, new BlockPos(10, 64, 300),
                List.of(new BlockPos(10, 64, 300), new BlockPos(11, 64, 300), new BlockPos(12, 64, 300)),
                BoundingBox3i.of(new BlockPos(10, 64, 300), new BlockPos(12, 64, 300))).setName("raid #5");
        level.removeBlock(Sable.HELPER.plotPositionAt(level, new BlockPos(11, 64, 300)), false);
        ServerSubLevel vehicle = assembleVehicle();
        // The vehicle's body gets a raid-style name so the test can check that a controlling
        // vehicle keeps a body out of the sweep.
        vehicle.setName("raid #4");
        // 100 - 43 brings the total to 100 ticks since open, counting the 43 spent in open and
        // assembleVehicle.
        tick(server, 100 - 43);
        assertTrue(wreck.isRemoved());
        assertFalse(vehicle.isRemoved());
        // No body beyond z 290 remains, so both pieces of the broken "raid #5" were swept too.
        assertEquals(List.of(), bodies().stream().filter(body -> body.logicalPose().position().z() > 290).toList());
    }

    @Test
    void aRecordWhoseCoreStaysMissingIsDroppedAtTheThirdSweepAndStaleGrantsGo() {
        // The server is stopped so the loot data can be written before the world opens again.
        server.stop();
        CompoundTag grants = new CompoundTag();
        ListTag list = new ListTag();
        // One grant for the example vehicle and one for a random vehicle no record knows; both
        // expire at Long.MAX_VALUE, so expiry cannot be what removes a grant.
        for (UUID vehicle : List.of(VEHICLE, UUID.randomUUID())) {
            CompoundTag grant = new CompoundTag();
            grant.putUUID("Vehicle", vehicle);
            grant.putUUID("Player", UUID.randomUUID());
            grant.putLong("ExpiresAt", Long.MAX_VALUE);
            list.add(grant);
        }
        grants.put("Grants", list);
        // The tag is written under the saved data name that the next open loads grants from.
        ServerFixture.writeData(world, "moveearth_vehicle_loot", grants);
        open();
        assembleVehicle();
        // Removing the core block at its plot position leaves the record with a missing core.
        level.removeBlock(record().corePos(), false);
        // 6000 - 43 brings the total since open to 6000 ticks, when the first sweep runs.
        tick(server, 6000 - 43);
        // The grant of a vehicle nobody records is gone at the first sweep; the vehicle's own stays.
        assertEquals(1, VehicleLootSavedData.get(server)
                .save(new CompoundTag(), server.registryAccess()).getList("Grants", 10).size());
        tick(server, 6000);
        assertTrue(record() != null);
        // The record survives the second sweep at 12000 ticks and is gone after the third at
        // 18000.
        tick(server, 6000);
        assertNull(record());
    }
}
