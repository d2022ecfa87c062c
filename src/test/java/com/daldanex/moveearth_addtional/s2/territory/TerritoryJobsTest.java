/*
 * Runs a full server on a fresh copy of the example world for each test and drives it as players
 * would: logins, block breaks, door uses and capital relocation packets. Each outcome is read from
 * block states, saved data or the chat lines that told returns. The schedule clock is fixed before
 * the server starts, so every test runs outside open hours, and stop puts the system clock back
 * only after the server has stopped. Sieges are written straight into SiegeSavedData, and tick
 * advances the server so queued wall counts and relocation checks run before each assertion.
 */
package com.daldanex.moveearth_addtional.s2.territory;

import static com.daldanex.moveearth_addtional.ServerFixture.tick;
import static com.daldanex.moveearth_addtional.ServerFixture.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import com.daldanex.moveearth_addtional.ServerFixture;
import com.daldanex.moveearth_addtional.ServerSchedule;
import com.daldanex.moveearth_addtional.network.c2s.nation.C2S_CapitalRelocationPacket;
import com.daldanex.moveearth_addtional.network.s2c.nation.S2C_CapitalRelocationPacket;
import com.daldanex.moveearth_addtional.s2.siege.SiegeSavedData;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Example;

/** The capital wall, the door lock and capital relocation refusals on a copy of example/world. */
class TerritoryJobsTest {
    /**
     * Core ids of the example world's capital and outpost; EAST is the nation named with CAPITAL
     * in each siege record, and the tests end its settlement truce.
     */
    static final UUID CAPITAL = UUID.fromString("a1000000-0000-4000-8000-000000000001");
    static final UUID OUTPOST = UUID.fromString("a1000000-0000-4000-8000-000000000002");
    static final UUID EAST = UUID.fromString("e0000000-0000-4000-8000-000000000001");
    /**
     * Lower half of the reinforced door; DOOR.above() is its upper half, and a use of either half
     * is checked.
     */
    static final BlockPos DOOR = new BlockPos(1010, 64, 0);

    /**
     * JUnit makes a new empty directory for each test, so each server starts on an unchanged copy
     * of the world and no test sees another's edits.
     */
    @TempDir
    Path world;
    MinecraftServer server;
    ServerLevel level;

    @BeforeEach
    void start() {
        // 18:00 in Tokyo: outside open hours.
        ServerSchedule.setClock(Clock.fixed(Instant.parse("2026-12-15T09:00:00Z"), ServerSchedule.ZONE));
        // The clock is set before the server starts, so the server never runs under the real time.
        server = ServerFixture.start(ServerFixture.exampleWorld(world));
        level = server.overworld();
    }

    @AfterEach
    void stop() {
        server.stop();
        // Restored after the stop, so the fixed clock does not carry over into later tests in the
        // same JVM.
        ServerSchedule.setClock(Clock.system(ServerSchedule.ZONE));
    }

    private CapitalWallSavedData.Wall wall() {
        // orElseThrow fails the test outright when no wall is recorded for the capital, for
        // example when the count has not run yet.
        return CapitalWallSavedData.get(server).get(CAPITAL).orElseThrow();
    }

    @Test
    void aLoginHasTheCapitalWallCountedAndManagersAreWarnedOfAThinOne() {
        ServerPlayer carol = server.getPlayerList().join("Carol");
        // The 100 ticks give the count that the login starts time to finish before the record is
        // read.
        tick(server, 100);
        // Two layers of stone all round; the floor under the core is the first of the thinnest way.
        assertEquals(2, wall().layers());
        assertEquals(List.of(new BlockPos(1000, 69, 0), new BlockPos(1000, 68, 0)), wall().weakPoints());
        // Carol holds no MANAGE_REINFORCEMENT; Alice, the owner, holds every right.
        assertEquals(List.of(), told(carol));
        ServerPlayer alice = server.getPlayerList().join("Alice");
        // Alice's warning comes as she joins and names only the first weak point, 1000, 69, 0; it
        // is sent because 2 layers is below the target of 3.
        assertEquals(List.of("§eYour capital's wall is only 2 layers thick (target 3). Thinnest at 1000, 69, 0."), told(alice));

        // Under siege, an attacker's break has the wall counted again; thinner, it warns every member online.
        SiegeSavedData.get(server).start(new SiegeSavedData.SiegeRecord(UUID.randomUUID(),
                UUID.fromString("f0000000-0000-4000-8000-000000000002"), false,
                EAST, CAPITAL, level.dimension().location(),
                new BlockPos(1000, 70, 0), 2, 0, 1));
        SiegeSavedData.get(server).endNationSettlementTruce(EAST);
        // A true result shows the break went through; (1000, 68, 0) is the second weak point, so
        // the thinnest way loses a layer.
        assertTrue(server.getPlayerList().join("Bob").gameMode.destroyBlock(new BlockPos(1000, 68, 0)));
        tick(server, 100);
        // The 2 layers less the one broken leave 1, and the message still names 1000, 69, 0 as the
        // thinnest point.
        assertEquals(1, wall().layers());
        String breached = "§eThe besieged capital's wall is down to 1 layers (target 3). Thinnest at 1000, 69, 0.";
        // told gives only the lines received since the previous call for that player: Alice's
        // login warning is not returned again, and Carol, who got nothing at login, now gets the
        // siege warning.
        assertEquals(List.of(breached), told(carol));
        assertEquals(List.of(breached), told(alice));
    }

    @Test
    void aReinforcedDoorOpensOnlyForTheNationsBastionHolders() {
        ServerPlayer bob = server.getPlayerList().join("Bob");
        ServerPlayer carol = server.getPlayerList().join("Carol");
        ServerPlayer alice = server.getPlayerList().join("Alice");

        // Either half of the door is locked, for a stranger and for a member without BASTION_ACCESS.
        Example.use(bob, DOOR.above(), null);
        Example.use(carol, DOOR, null);
        assertFalse(level.getBlockState(DOOR).getValue(BlockStateProperties.OPEN));
        assertEquals(List.of("This door is locked by the nation's bastion."), told(bob));
        assertEquals(List.of("This door is locked by the nation's bastion."), told(carol));

        // Alice holds every right, so her use opens the door and both halves report OPEN.
        Example.use(alice, DOOR, null);
        assertTrue(level.getBlockState(DOOR).getValue(BlockStateProperties.OPEN));
        assertTrue(level.getBlockState(DOOR.above()).getValue(BlockStateProperties.OPEN));

        // A siege there disables the reinforcement: the door works for anyone.
        SiegeSavedData.get(server).start(new SiegeSavedData.SiegeRecord(UUID.randomUUID(), bob.getUUID(), true,
                EAST, CAPITAL, level.dimension().location(),
                new BlockPos(1000, 70, 0), 2, 0, 1));
        // Alice left the door open, so Bob's use shuts it: OPEN false and no lock message show
        // that his use went through.
        Example.use(bob, DOOR, null);
        assertFalse(level.getBlockState(DOOR).getValue(BlockStateProperties.OPEN));
        assertEquals(List.of(), told(bob));
    }

    /** Sends a request as the capital screen does, and gives the view that came back. */
    private CapitalRelocationView request(int id, boolean commit, UUID target) {
        CapitalRelocationView last = NetworkRegistry.lastReceived(S2C_CapitalRelocationPacket.TYPE) == null ? null
                : NetworkRegistry.lastReceived(S2C_CapitalRelocationPacket.TYPE).view();
        PacketDistributor.sendToServer(new C2S_CapitalRelocationPacket(id, last == null ? 0L : last.revision(), commit,
                last == null ? CapitalRelocationView.NONE : last.capitalId(), target));
        // One tick is enough for the server to handle the packet and send its answer.
        tick(server, 1);
        CapitalRelocationView view = NetworkRegistry.lastReceived(S2C_CapitalRelocationPacket.TYPE).view();
        // A matching request id shows that the view read is the answer to this request and not an
        // earlier one.
        assertEquals(id, view.requestId());
        return view;
    }

    @Test
    void anOpenedOutpostIsNotATargetAndAStaleViewIsRefused() {
        SiegeSavedData.get(server).endNationSettlementTruce(EAST);
        ServerPlayer alice = server.getPlayerList().join("Alice");
        // Connecting the local client as Alice sends the C2S packets to the server as hers and
        // routes their answers back.
        Minecraft.getInstance().connect(alice);
        // A first plain request fetches a view, so later requests carry its revision and capital
        // id.
        request(1, false, CapitalRelocationView.NONE);
        // A hole in the outpost's roof: the commit's own scan finds it open and queues a recheck.
        level.removeBlock(new BlockPos(1200, 66, 0), false);
        assertEquals("screen.moveearth_addtional.capital_relocation.result.not_sealed", request(2, true, OUTPOST).result());
        // Two ticks let the queued recheck run before the next view is read; in that view the
        // outpost is the second core, at index 1.
        tick(server, 2);
        assertEquals("screen.moveearth_addtional.capital_relocation.result.not_sealed", request(3, false, CapitalRelocationView.NONE)
                .cores().get(1).reason());
        // Sent by hand with revision -1, which no view carries, so the server refuses it as stale
        // and the capital keeps its type.
        PacketDistributor.sendToServer(new C2S_CapitalRelocationPacket(4, -1L, true, CAPITAL, OUTPOST));
        tick(server, 1);
        assertEquals("screen.moveearth_addtional.capital_relocation.result.stale",
                NetworkRegistry.lastReceived(S2C_CapitalRelocationPacket.TYPE).view().result());
        assertEquals(TerritorySavedData.CoreType.CAPITAL, TerritorySavedData.get(server).coreById(CAPITAL).orElseThrow().type());
        // Mended, the outpost is checked again from the screen and becomes a target.
        BlockState roof = level.getBlockState(new BlockPos(1201, 66, 0));
        level.setBlock(new BlockPos(1200, 66, 0), roof, 3);
        // A fresh request comes first, so the commit after it carries the current revision.
        request(5, false, CapitalRelocationView.NONE);
        assertEquals("screen.moveearth_addtional.capital_relocation.result.success", request(6, true, OUTPOST).result());
    }
}
