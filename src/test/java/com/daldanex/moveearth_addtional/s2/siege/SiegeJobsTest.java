/*
 * Checks how breaking blocks on another nation's land starts a siege, and what holds a break back:
 * the settlement truce, the open-hours start window, recovery protection and reattack blocks, and
 * how the truce is lost by attacking abroad. Each test fixes the ServerSchedule clock to a Tokyo
 * time of day with at, may write siege and recovery saved data into the world copy, then starts
 * the server. Results are read from SiegeSavedData and from what players were told; @AfterEach
 * stops the server and restores the system clock.
 */
package com.daldanex.moveearth_addtional.s2.siege;

import static com.daldanex.moveearth_addtional.ServerFixture.tick;
import static com.daldanex.moveearth_addtional.ServerFixture.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import com.daldanex.moveearth_addtional.ServerFixture;
import com.daldanex.moveearth_addtional.ServerSchedule;
import com.daldanex.moveearth_addtional.block.ModBlocks;
import com.daldanex.moveearth_addtional.s2.dispatch.AttributionSnapshotService;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sieges begun by breaking blocks, and the settlement truce, on a copy of example/world. */
class SiegeJobsTest {
    /**
     * Ids of 東国, 西国 and 東国's capital core as the example world's data holds them; sieges are
     * looked up by the core id CAPITAL.
     */
    private static final UUID EAST = UUID.fromString("e0000000-0000-4000-8000-000000000001");
    private static final UUID WEST = UUID.fromString("f0000000-0000-4000-8000-000000000002");
    private static final UUID CAPITAL = UUID.fromString("a1000000-0000-4000-8000-000000000001");
    /** A block of the outer layer of 東国's capital wall. */
    private static final BlockPos WALL = new BlockPos(1002, 74, 0);

    @TempDir
    Path world;
    private MinecraftServer server;
    private ServerLevel level;

    /** Tokyo time of day; 20:00 is in the open hours, 18:00 is not. */
    private static void at(String localTime) {
        // Only the time of day matters; the +09:00 offset places the given local time in
        // ServerSchedule.ZONE.
        ServerSchedule.setClock(Clock.fixed(Instant.parse("2026-12-15T" + localTime + ":00+09:00"), ServerSchedule.ZONE));
    }

    /**
     * Saved data must be written after the world copy and before the start, since the server loads
     * it at start; a null argument leaves the world's own file in place.
     */
    private void start(CompoundTag sieges, CompoundTag recoveries) {
        ServerFixture.exampleWorld(world);
        if (sieges != null) ServerFixture.writeData(world, "moveearth_sieges", sieges);
        if (recoveries != null) ServerFixture.writeData(world, "moveearth_nation_recovery", recoveries);
        server = ServerFixture.start(world);
        level = server.overworld();
    }

    @AfterEach
    void stop() {
        server.stop();
        ServerSchedule.setClock(Clock.system(ServerSchedule.ZONE));
    }

    private ServerPlayer join(String name) {
        return server.getPlayerList().join(name);
    }

    /**
     * Builds recovery data with one episode whose protection ends at Long.MAX_VALUE, so only the
     * Waived flag can end it early.
     */
    private static CompoundTag recovery(UUID nation, boolean waived) {
        CompoundTag episode = new CompoundTag();
        episode.putUUID("Id", UUID.randomUUID());
        episode.putUUID("Nation", nation);
        episode.putLong("ProtectedUntil", Long.MAX_VALUE);
        episode.putBoolean("Waived", waived);
        ListTag list = new ListTag();
        list.add(episode);
        CompoundTag data = new CompoundTag();
        data.put("Episodes", list);
        return data;
    }

    @Test
    void breakingAnotherNationsLandStartsASiegeInOpenHoursOnce() {
        // 18:00 is outside the start window, so the first breaks show the refusals without any
        // siege starting.
        at("18:00");
        start(null, null);
        SiegeSavedData sieges = SiegeSavedData.get(server);
        ServerPlayer bob = join("Bob");
        ServerPlayer alice = join("Alice");

        // The prepared world's settlement truce protects 東国's land, with a word to the breaker.
        assertFalse(bob.gameMode.destroyBlock(WALL));
        assertEquals(List.of("This nation is in its settlement truce: its land cannot be attacked."), told(bob));
        // A player detector on that land is held the same way.
        server.overworld().setBlock(new BlockPos(1005, 64, 5), ModBlocks.PLAYER_DETECTOR.get().defaultBlockState(), 3);
        assertFalse(bob.gameMode.destroyBlock(new BlockPos(1005, 64, 5)));
        told(bob);
        // With the truce ended by hand, only the time window still blocks Bob.
        sieges.endNationSettlementTruce(EAST);
        // Outside the start window the break is refused without a word.
        assertFalse(bob.gameMode.destroyBlock(WALL));
        assertEquals(List.of(), told(bob));

        // At 20:00 Bob's break starts a siege on CAPITAL and locks both nations; Alice and Bob
        // receive the same start line.
        at("20:00");
        assertTrue(bob.gameMode.destroyBlock(WALL));
        assertTrue(sieges.hasNationSiegeOn(CAPITAL));
        assertTrue(sieges.isNationLocked(EAST) && sieges.isNationLocked(WEST));
        String started = "§e西国 laid siege to the core at 1000, 70, 0.";
        assertEquals(List.of(started), told(alice));
        assertEquals(List.of(started), told(bob));
        // Once begun, attacks are recorded at any hour.
        at("18:00");
        assertTrue(bob.gameMode.destroyBlock(WALL.below()));
        assertEquals(2, sieges.siegeOn(CAPITAL, WEST).orElseThrow().attacks());

        // A member on its own land and an ally are no attackers; their blocks simply go.
        ServerPlayer erin = join("Erin");
        assertTrue(alice.gameMode.destroyBlock(new BlockPos(1003, 74, 0)));
        assertTrue(erin.gameMode.destroyBlock(new BlockPos(1001, 74, 0)));
        assertEquals(2, sieges.siegeOn(CAPITAL, WEST).orElseThrow().attacks());
    }

    @Test
    void aPlayerWithoutANationBesiegesAloneUnlessHiredByANation() {
        // Hana has no nation: her break makes a rolling siege, not a nation siege, and the message
        // names her.
        at("20:00");
        start(null, null);
        SiegeSavedData.get(server).endNationSettlementTruce(EAST);
        ServerPlayer hana = join("Hana");
        assertTrue(hana.gameMode.destroyBlock(WALL));
        assertTrue(SiegeSavedData.get(server).hasRollingSiege(CAPITAL));
        assertFalse(SiegeSavedData.get(server).hasNationSiegeOn(CAPITAL));
        assertEquals(List.of("§eHana laid siege to the core at 1000, 70, 0."), told(hana));

        // Bound to 西国 by a dispatch contract, a player without a nation besieges for 西国.
        ServerPlayer zed = join("Zed");
        // A snapshot whose last field is WEST binds Zed to 西国, so his break starts a nation siege
        // on CAPITAL.
        AttributionSnapshotService.write(zed, new AttributionSnapshotService.Snapshot(zed.getUUID(), null, UUID.randomUUID(), WEST));
        assertTrue(zed.gameMode.destroyBlock(WALL.below()));
        assertTrue(SiegeSavedData.get(server).hasNationSiegeOn(CAPITAL));
        assertEquals(List.of("§e西国 laid siege to the core at 1000, 70, 0."), told(zed));
    }

    @Test
    void recoveryProtectionAndReattackBlocksHoldBreaksBack() {
        at("20:00");
        // The offline-mode UUID a server gives a player named Hana, so the reattack block below
        // applies when she joins.
        UUID hanaId = UUID.nameUUIDFromBytes("OfflinePlayer:Hana".getBytes(StandardCharsets.UTF_8));
        // Hana may not attack 東国 again until 21:00; 東国 and 西国 both rebuild under recovery protection.
        CompoundTag sieges = new CompoundTag();
        ListTag blocks = new ListTag();
        CompoundTag block = new CompoundTag();
        block.putUUID("Side", hanaId);
        block.putUUID("Defender", EAST);
        // Until is in epoch seconds; with the clock fixed at 20:00 this leaves 60 minutes, the
        // figure in Hana's refusal.
        block.putLong("Until", Instant.parse("2026-12-15T21:00:00+09:00").getEpochSecond());
        blocks.add(block);
        sieges.put("ReattackBlocks", blocks);
        CompoundTag recoveries = recovery(EAST, false);
        // WEST's episode is moved into the same Episodes list, so both nations are under
        // protection.
        recoveries.getList("Episodes", 10).add(recovery(WEST, false).getList("Episodes", 10).get(0));
        start(sieges, recoveries);
        ServerPlayer bob = join("Bob");
        ServerPlayer hana = join("Hana");
        ServerPlayer gina = join("Gina");

        // Bob's own protection comes first; then the reattack block; then the defender's protection.
        assertFalse(bob.gameMode.destroyBlock(WALL));
        assertEquals(List.of("Recovery protection is in force: no siege here now."), told(bob));
        assertFalse(hana.gameMode.destroyBlock(WALL));
        assertEquals(List.of("You cannot attack this nation again yet (60 more minutes of open time)."), told(hana));
        assertFalse(gina.gameMode.destroyBlock(WALL));
        assertEquals(List.of("Recovery protection is in force: no siege here now."), told(gina));
        assertFalse(SiegeSavedData.get(server).hasRollingSiege(CAPITAL) || SiegeSavedData.get(server).hasNationSiegeOn(CAPITAL));
    }

    @Test
    void aTruceIsForfeitedByAttackingAbroadAndKeptInSelfDefence() {
        at("20:00");
        start(null, null);
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer gina = join("Gina");
        ServerPlayer erin = join("Erin");
        SiegeSavedData sieges = SiegeSavedData.get(server);

        // Answering Bob's hit is self-defence; hitting an ally never counts.
        alice.hurt(new DamageSource(bob, bob), 1.0F);
        bob.hurt(new DamageSource(alice, alice), 1.0F);
        erin.hurt(new DamageSource(alice, alice), 1.0F);
        assertTrue(sieges.isNationSettlementProtected(EAST));
        // On 東国's own land a hit is only recorded.
        gina.setPos(1000, 64, 20);
        gina.hurt(new DamageSource(alice, alice), 1.0F);
        assertTrue(sieges.isNationSettlementProtected(EAST));

        // At 0, 64, 0 the same hit is an attack abroad; the truce ends and Bob is told which
        // nation was attacked.
        gina.setPos(0, 64, 0);
        gina.hurt(new DamageSource(alice, alice), 1.0F);
        assertFalse(sieges.isNationSettlementProtected(EAST));
        assertEquals(List.of("§e東国 lost its settlement truce: Alice attacked 南国."), told(bob));
    }

    @Test
    void aSiegeLaidAbroadEndsTheBesiegersTruce() {
        at("20:00");
        start(null, null);
        ServerPlayer alice = join("Alice");
        // Alice breaking a block at -1000, on 西国 land, starts a siege that locks WEST and ends
        // EAST's truce.
        level.setBlock(new BlockPos(-1000, 65, 0), Blocks.STONE.defaultBlockState(), 3);
        assertTrue(alice.gameMode.destroyBlock(new BlockPos(-1000, 65, 0)));
        assertTrue(SiegeSavedData.get(server).isNationLocked(WEST));
        assertFalse(SiegeSavedData.get(server).isNationSettlementProtected(EAST));
    }

    @Test
    void aWaivedRecoveryEndsTheTruceOnTheServerTick() {
        at("20:00");
        // The waived episode is acted on by the server tick: EAST is still protected after 599
        // ticks and loses the truce on the 600th, with a line to Bob.
        start(null, recovery(EAST, true));
        ServerPlayer bob = join("Bob");
        tick(server, 599);
        assertTrue(SiegeSavedData.get(server).isNationSettlementProtected(EAST));
        tick(server, 1);
        assertFalse(SiegeSavedData.get(server).isNationSettlementProtected(EAST));
        assertEquals(List.of("§e東国 gave up its recovery protection, and its settlement truce has ended."), told(bob));
    }
}
