/*
 * Checks advancements earned from player presence: returning after a long absence, staying idle,
 * dying while idle, and repeated deaths on foreign land. @BeforeEach gives each test a new server,
 * and idle time is produced by turning the shared ServerSchedule clock back while a player joins,
 * so the activity time recorded at login lies in the past. @AfterEach stops the server and puts
 * the system clock back, because the clock is held statically and would otherwise leak into later
 * tests. Advancement state is read straight from each player's progress.
 */
package com.daldanex.moveearth_addtional.s2.presence;

import static com.daldanex.moveearth_addtional.ServerFixture.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;

import com.daldanex.moveearth_addtional.ServerFixture;
import com.daldanex.moveearth_addtional.ServerSchedule;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Advancements of presence on a copy of example/world, whose members were last seen a year ago. */
class PresenceJobsTest {
    @TempDir
    Path world;
    MinecraftServer server;

    @BeforeEach
    void start() {
        server = ServerFixture.start(ServerFixture.exampleWorld(world));
    }

    @AfterEach
    void stop() {
        server.stop();
        // ServerSchedule keeps the clock statically, so a test that fails midway must not leave
        // later tests on a shifted clock.
        ServerSchedule.setClock(Clock.system(ServerSchedule.ZONE));
    }

    /**
     * Resolves the advancement under the moveearth_addtional namespace against the current server
     * field, which changes after a restart.
     */
    private boolean done(ServerPlayer player, String id) {
        return player.getAdvancements().getOrStartProgress(server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", id))).isDone();
    }

    /** A player who joins with the activity clock this far back: that is when it was last active. */
    private ServerPlayer joinIdle(String name, Duration idle) {
        // The clock is shifted only around the join, so login records activity idle ago; it is
        // restored at once so later ticks see the present.
        ServerSchedule.setClock(Clock.offset(Clock.system(ServerSchedule.ZONE), idle.negated()));
        ServerPlayer player = server.getPlayerList().join(name);
        ServerSchedule.setClock(Clock.system(ServerSchedule.ZONE));
        return player;
    }

    @Test
    void aReturnAfterTwoDaysIsSeenThroughTheLastSeenTimeKeptWithThePlayer() throws Exception {
        // Carol never joined: her nation's record has her last seen a year ago.
        assertTrue(done(server.getPlayerList().join("Carol"), "returned_after_break"));
        // Hana has no nation and no record: nothing to return from.
        ServerPlayer hana = server.getPlayerList().join("Hana");
        assertFalse(done(hana, "returned_after_break"));
        server.getPlayerList().remove(hana);
        // After a restart with nothing edited, Hana's next login still earns nothing, since her
        // saved last-seen time is recent.
        server = ServerFixture.restart(server, world);
        assertFalse(done(server.getPlayerList().join("Hana"), "returned_after_break"));

        // Her saved last-seen time, set back three days while she is away, is what the login reads.
        server.getPlayerList().remove(server.getPlayerList().getPlayerByName("Hana"));
        Path file = world.resolve("playerdata").resolve(hana.getUUID() + ".dat");
        CompoundTag saved = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        CompoundTag persisted = saved.getCompound("NeoForgeData").getCompound("PlayerPersisted");
        // The value stored under NeoForgeData.PlayerPersisted must be within a minute of now,
        // showing that leaving stamped it.
        assertTrue(System.currentTimeMillis() - persisted.getLong("MoveEarthLastSeenMillis") < 60_000L);
        // Three days back is more than the two days the test name requires, so the next join
        // counts as a return.
        persisted.putLong("MoveEarthLastSeenMillis", System.currentTimeMillis() - Duration.ofDays(3).toMillis());
        NbtIo.writeCompressed(saved, file);
        assertTrue(done(server.getPlayerList().join("Hana"), "returned_after_break"));
    }

    @Test
    void idlePlayersReachTheAfkMilestonesTheTrackerHolds() {
        // Idle spans of 31 and 121 minutes for the two who keep still, and 40 minutes for two who
        // will act before the check.
        ServerPlayer strayed = joinIdle("Hana", Duration.ofMinutes(31));
        ServerPlayer statue = joinIdle("Iris", Duration.ofMinutes(121));
        ServerPlayer busy = joinIdle("June", Duration.ofMinutes(40));
        ServerPlayer looking = joinIdle("Kate", Duration.ofMinutes(40));
        // 599 ticks is one short of the check, so nothing is awarded yet.
        tick(server, 599);
        assertFalse(done(strayed, "afk_strayed"));
        // Moving is activity: June is no longer idle when the check comes.
        busy.setPos(3, 64, 3);
        // Looking around without moving is activity too.
        looking.setXRot(30.0F);
        // The 600th tick runs the check: 31 minutes earns afk_strayed but not afk_statue, 121
        // minutes earns afk_statue, and the players who moved or turned earn nothing.
        tick(server, 1);
        assertTrue(done(strayed, "afk_strayed"));
        assertFalse(done(strayed, "afk_statue"));
        assertTrue(done(statue, "afk_statue"));
        assertFalse(done(busy, "afk_strayed"));
        assertFalse(done(looking, "afk_strayed"));

        // Dying after five idle minutes is dying away from the keyboard; dying while busy is not.
        busy.die(new DamageSource(null, null));
        assertFalse(done(busy, "afk_died"));
        strayed.die(new DamageSource(null, null));
        assertTrue(done(strayed, "afk_died"));
    }

    @Test
    void fiveDeathsOnForeignLandAreAWrongTurn() {
        ServerPlayer bob = server.getPlayerList().join("Bob");
        ServerPlayer alice = server.getPlayerList().join("Alice");
        // Deaths on his own land and deaths at a player's hand do not count.
        bob.setPos(-1000, 64, 0);
        for (int i = 0; i < 5; i++) bob.die(new DamageSource(null, null));
        bob.setPos(1000, 64, 20);
        for (int i = 0; i < 5; i++) bob.die(new DamageSource(alice, alice));
        for (int i = 0; i < 4; i++) bob.die(new DamageSource(null, null));
        assertFalse(done(bob, "wrong_turn"));
        bob.die(new DamageSource(null, null));
        assertTrue(done(bob, "wrong_turn"));
    }
}
