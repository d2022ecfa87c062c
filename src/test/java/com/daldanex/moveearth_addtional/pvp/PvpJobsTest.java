/*
 * Plays PvP on a copied example world, with a fresh server for each test from start() and stop().
 * Most tests first call setArea, where an operator's wand sets the battle area of map hill in the
 * arena dimension. Saving that area also builds and stores the map's tactical map. Players then
 * join and deploy through the shared PvpMatchManager.INSTANCE or through client packets. Results
 * are read from chat via told, the local client's screen and frames, and the last packet of each
 * type recorded by NetworkRegistry.lastReceived.
 */
package com.daldanex.moveearth_addtional.pvp;

import static com.daldanex.moveearth_addtional.ServerFixture.tick;
import static com.daldanex.moveearth_addtional.ServerFixture.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.daldanex.moveearth_addtional.ServerFixture;
import com.daldanex.moveearth_addtional.client.pvp.PvpDeployScreen;
import com.daldanex.moveearth_addtional.client.pvp.PvpExchangeScreen;
import com.daldanex.moveearth_addtional.client.pvp.PvpTacticalClient;
import com.daldanex.moveearth_addtional.item.PvpMapWandItem;
import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_PvpActionPacket;
import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_PvpExchangePacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpDeployPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpHudPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpKillcamPacket;
import com.daldanex.moveearth_addtional.pvp.deploy.PvpTacticalMap;
import com.daldanex.moveearth_addtional.pvp.deploy.PvpTacticalSavedData;
import com.daldanex.moveearth_addtional.pvp.reward.PvpRewardData;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Example;

/** PvP on a copy of example/world, whose map "hill" has its points and zone but no battle area yet. */
class PvpJobsTest {
    @TempDir
    Path world;
    MinecraftServer server;
    ServerLevel arena;
    final Minecraft client = Minecraft.getInstance();
    /**
     * A single shared instance, not one built per test.
     */
    final PvpMatchManager pvp = PvpMatchManager.INSTANCE;

    @BeforeEach
    void start() {
        server = ServerFixture.start(ServerFixture.exampleWorld(world));
        arena = server.getLevel(PvpMatchManager.ARENA);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** An operator in the arena sets the battle area of "hill" with its wand: a left click, then a use. */
    private ServerPlayer setArea(BlockPos first, BlockPos second) {
        ServerPlayer erin = server.getPlayerList().getPlayerByName("Erin");
        if (erin == null) erin = wand(server.getPlayerList().join("Erin"));
        if (erin.level() != arena) erin.teleportTo(arena, 32.5, 64, 70.5, 0.0F, 0.0F);
        erin.gameMode.handleBlockBreakAction(first);
        Example.use(erin, second, null);
        tick(server, 3);
        return erin;
    }

    private static ServerPlayer wand(ServerPlayer operator) {
        // Permission level 2 makes Erin an operator, and the wand is bound to map hill.
        operator.setPermissionLevel(2);
        operator.setItemInHand(InteractionHand.MAIN_HAND, PvpMapWandItem.forMap("hill"));
        return operator;
    }

    @Test
    void theWandSetsTheBattleAreaInTheArenaOnlyAndTheTacticalMapIsBuilt() {
        ServerPlayer erin = wand(server.getPlayerList().join("Erin"));
        // Erin is still in the overworld here, so the wand refuses.
        Example.use(erin, new BlockPos(5, 63, 5), null);
        assertEquals(List.of("§cPvPアリーナディメンション内で実行してください。"), told(erin));

        // Corners 0 and 5 give a side of 6, under the 16-block minimum, so nothing is stored.
        setArea(new BlockPos(0, 63, 0), new BlockPos(5, 63, 5));
        assertEquals("§c保存できません: 戦闘エリアが狭すぎます（一辺16ブロック以上）", told(erin).getLast());
        assertTrue(PvpTacticalSavedData.get(server).get("hill").isEmpty());
        // Corners 0 and 63 give 64 blocks a side, so the tactical map has 64×64 cells.
        setArea(new BlockPos(0, 63, 0), new BlockPos(63, 63, 63));
        assertEquals("§aマップ [丘陵地帯] の戦術マップを作成しました（64×64マス）。", told(erin).getLast());
        PvpTacticalMap map = PvpTacticalSavedData.get(server).get("hill").orElseThrow();
        // The pond at 44..51, 8..15 reads as water, the ground as stone with the hill above it.
        assertEquals(MapColor.WATER.id, map.color(45, 9));
        assertEquals(MapColor.STONE.id, map.color(0, 0));
        // The hill's top at the centre cell lies above the stone ground.
        assertEquals(66, map.height(32, 32));
    }

    @Test
    void teamsDeployByTheirChoiceUnlessItIsUnsafeOrByTheCountdown() {
        setArea(new BlockPos(0, 63, 0), new BlockPos(63, 63, 63));
        ServerPlayer bob = server.getPlayerList().join("Bob");
        ServerPlayer alice = server.getPlayerList().join("Alice");
        ServerPlayer carol = server.getPlayerList().join("Carol");
        pvp.join(bob, "rifle");
        pvp.join(alice, "sniper");
        assertEquals(List.of("§b赤チームで参加しました。"), told(bob));
        assertEquals(List.of("§b青チームで参加しました。"), told(alice));
        // Bob asks for point 2 and lands at 24 64 16, in the arena.
        pvp.requestDeploy(bob, 2, "rifle", true);
        assertEquals(new BlockPos(24, 64, 16), bob.blockPosition());
        assertEquals(arena, bob.level());
        // Bob stands 8 blocks from the blue forward point: Alice's choice of it falls back to the safest blue point.
        bob.teleportTo(arena, 40.5, 64, 36.5, 0.0F, 0.0F);
        pvp.requestDeploy(alice, 4, "sniper", true);
        // Alice asked for point 4 but lands at the blue base, 56 64 56, and is told why.
        assertEquals(new BlockPos(56, 64, 56), alice.blockPosition());
        assertEquals(List.of("§b選んだ地点は使えないため、青の本陣 に出撃しました。"), told(alice));
        // A red player may not deploy to a blue point either.
        pvp.join(carol, "rifle");
        // Carol's request for point 3 is made with false and does not move her at once.
        pvp.requestDeploy(carol, 3, "rifle", false);
        // After 299 ticks she is still in the overworld. The 300th tick deploys her to one of the
        // two red points.
        tick(server, 299);
        assertEquals(server.overworld(), carol.level());
        tick(server, 1);
        assertEquals(arena, carol.level());
        assertTrue(List.of(new BlockPos(8, 64, 8), new BlockPos(24, 64, 16)).contains(carol.blockPosition()));
    }

    @Test
    void aPlayerWhoDiesBeforeDeployingIsDeployedOnlyAfterRespawning() {
        setArea(new BlockPos(0, 63, 0), new BlockPos(63, 63, 63));
        ServerPlayer bob = server.getPlayerList().join("Bob");
        pvp.join(bob, "rifle");
        // Bob dies before deploying, so the 300 ticks pass without moving him.
        bob.die(new DamageSource(null, null));
        tick(server, 300);
        assertEquals(server.overworld(), bob.level());
        // Only after respawning does the next 300 ticks deploy him.
        server.getPlayerList().respawn(bob, false);
        tick(server, 300);
        assertEquals(arena, bob.level());
    }

    /** Counts the damage the players take. */
    public static final class Hurts {
        /**
         * Collects the source of every incoming damage event, for any living entity, while the
         * listener is registered.
         */
        final List<DamageSource> taken = new ArrayList<>();

        @SubscribeEvent
        public void onHurt(LivingIncomingDamageEvent event) {
            taken.add(event.getSource());
        }
    }

    @Test
    void theZoneScoresOutOfBoundsHurtsAndTheFallenRedeployOrLeave() {
        setArea(new BlockPos(0, 63, 0), new BlockPos(63, 63, 63));
        ServerPlayer bob = server.getPlayerList().join("Bob");
        ServerPlayer alice = server.getPlayerList().join("Alice");
        // The client plays as Alice, so her screens and the packets sent to her land here.
        client.connect(alice);
        // This overworld spot is where she is taken back to when she leaves the match.
        alice.teleportTo(server.overworld(), 200.5, 70, 300.5, 0.0F, 0.0F);
        pvp.join(bob, "rifle");
        pvp.join(alice, "sniper");
        pvp.requestDeploy(bob, 1, "rifle", true);
        pvp.requestDeploy(alice, 3, "sniper", true);
        // Bob stands on the hill at 32 66 32. After 40 ticks red has 2 points and blue none.
        bob.teleportTo(arena, 32.5, 66, 32.5, 0.0F, 0.0F);
        tick(server, 40);
        S2C_PvpHudPacket hud = NetworkRegistry.lastReceived(S2C_PvpHudPacket.TYPE);
        assertEquals(List.of(2, 0), List.of(hud.red(), hud.blue()));

        // Outside the area: five seconds of grace, then damage every second.
        Hurts hurts = new Hurts();
        NeoForge.EVENT_BUS.register(hurts);
        try {
            // 100 100 lies outside the 0 to 63 area.
            alice.teleportTo(arena, 100.5, 64, 100.5, 0.0F, 0.0F);
            // 100 ticks, five seconds, bring no damage. The next 21 ticks bring two hits, one per
            // second.
            tick(server, 100);
            assertTrue(hurts.taken.isEmpty());
            tick(server, 21);
            assertEquals(2, hurts.taken.size());
        } finally {
            // Unregistering in finally keeps the listener off the event bus even when an assertion
            // fails.
            NeoForge.EVENT_BUS.unregister(hurts);
        }

        // Bob kills Alice: her killcam points at him, and after respawning she gets the redeploy screen.
        alice.teleportTo(arena, 56.5, 64, 56.5, 0.0F, 0.0F);
        alice.die(new DamageSource(bob, bob));
        tick(server, 1);
        S2C_PvpKillcamPacket killcam = NetworkRegistry.lastReceived(S2C_PvpKillcamPacket.TYPE);
        // The killcam names Bob as the killer.
        assertTrue(killcam.hasKiller());
        assertEquals(bob.getUUID(), killcam.killerId());
        server.getPlayerList().respawn(alice, false);
        tick(server, 1);
        assertInstanceOf(PvpDeployScreen.class, client.screen);
        S2C_PvpDeployPacket redeploy = NetworkRegistry.lastReceived(S2C_PvpDeployPacket.TYPE);
        // This is a redeploy screen, not a first deploy, and it carries the killer's position 32,
        // 32, where Bob stands on the hill.
        assertFalse(redeploy.first());
        assertEquals(List.of(true, 32, 32), List.of(redeploy.hasKiller(), redeploy.killerX(), redeploy.killerZ()));
        // Its leave button closes it and takes her home from the respawn point; with Bob gone too, the match ends.
        client.click(756, 456);
        tick(server, 1);
        assertNull(client.screen);
        assertEquals(server.overworld(), alice.level());
        // She leaves from the respawn point and is put back at the spot saved before she joined.
        assertEquals(new BlockPos(200, 70, 300), alice.blockPosition());
        assertFalse(pvp.isActive(alice));
        pvp.leave(bob);
        tick(server, 1);
        // Rejoining after both players left shows a new active match with both scores at 0.
        pvp.join(alice, "sniper");
        S2C_PvpHudPacket fresh = NetworkRegistry.lastReceived(S2C_PvpHudPacket.TYPE);
        assertEquals(List.of(true, 0, 0), List.of(fresh.active(), fresh.red(), fresh.blue()));
    }

    @Test
    void theDeployScreenDeploysAndTheKillcamTurnsTheCameraWhileEnemyIconsHide() {
        setArea(new BlockPos(0, 63, 0), new BlockPos(63, 63, 63));
        ServerPlayer bob = server.getPlayerList().join("Bob");
        ServerPlayer alice = server.getPlayerList().join("Alice");
        ServerPlayer carol = server.getPlayerList().join("Carol");
        client.connect(bob);
        // The client, playing as Bob, joins as rifle through a packet instead of the manager, and
        // the server answers with the deploy screen.
        PacketDistributor.sendToServer(new C2S_PvpActionPacket(true, "rifle"));
        tick(server, 20);
        assertInstanceOf(PvpDeployScreen.class, client.screen);
        // Its deploy button.
        client.click(756, 411);
        tick(server, 1);
        assertNull(client.screen);
        assertEquals(arena, bob.level());

        pvp.join(alice, "sniper");
        pvp.join(carol, "rifle");
        pvp.requestDeploy(alice, 3, "sniper", true);
        pvp.requestDeploy(carol, 1, "rifle", true);
        tick(server, 20);
        List<String> frame = client.drawFrame();
        // From Bob's view, the voice icon over Alice, on the other team, is hidden, while the one
        // over Carol, his teammate, is shown.
        assertTrue(frame.containsAll(List.of("Voice icon over Alice: hidden", "Voice icon over Carol: shown")));

        bob.die(new DamageSource(alice, alice));
        tick(server, 1);
        String first = client.drawFrame().getFirst();
        // Two frames drawn in a row differ, showing the camera moving during the killcam.
        assertNotEquals(first, client.drawFrame().getFirst());
        // Redeploying, Bob's map follows his ally.
        server.getPlayerList().respawn(bob, false);
        carol.teleportTo(arena, 50.5, 66, 10.5, 0.0F, 0.0F);
        tick(server, 20);
        // Twenty ticks after respawning, the tactical client lists Carol at her block coordinates,
        // 50 and 10.
        assertEquals(List.of("Carol 50 10"), PvpTacticalClient.allies().stream().map(ally -> ally.name() + " " + ally.x() + " " + ally.z()).toList());
    }

    @Test
    void pointsBuyABlazeBurnerOutsideAMatchOnly() {
        ServerPlayer alice = server.getPlayerList().join("Alice");
        client.connect(alice);
        // The screen opens with Alice's current point total.
        client.setScreen(new PvpExchangeScreen(null, PvpRewardData.get(server).points(alice.getUUID())));
        client.click(427, 250);
        tick(server, 1);
        assertEquals(50, PvpRewardData.get(server).points(alice.getUUID()));
        // The bought item lands in the first inventory slot.
        assertEquals("create:blaze_burner", BuiltInRegistries.ITEM.getKey(alice.getInventory().getItem(0).getItem()).toString());
        assertEquals(List.of("§aブレイズバーナーと交換しました。"), told(alice));
        // 50 points are not enough.
        PacketDistributor.sendToServer(new C2S_PvpExchangePacket(0));
        tick(server, 1);
        assertEquals(List.of("§c150ポイントが必要です。"), told(alice));

        setArea(new BlockPos(0, 63, 0), new BlockPos(63, 63, 63));
        pvp.join(alice, "sniper");
        // This discards the join message, so the check below looks at the reply to the exchange.
        told(alice);
        PacketDistributor.sendToServer(new C2S_PvpExchangePacket(0));
        tick(server, 1);
        assertTrue(told(alice).contains("§c試合中はポイント交換できません。"));
    }
}
