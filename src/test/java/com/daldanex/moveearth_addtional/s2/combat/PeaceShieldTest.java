/*
 * Tests the peace shield. Alice stands on her nation's peaceful land and Bob, from a foreign
 * nation, attacks her. shoot() spawns an arrow owned by the shooter and returns the result of its
 * hit on Alice, so false means the shield stopped it. The notice to the attacker is limited in
 * rate, so the tests tick 100 times before a shot that should trigger a second notice. Sieges,
 * land position and the attacker's membership decide whether damage gets through.
 */
package com.daldanex.moveearth_addtional.s2.combat;

import static com.daldanex.moveearth_addtional.ServerFixture.tick;
import static com.daldanex.moveearth_addtional.ServerFixture.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.daldanex.moveearth_addtional.ServerFixture;
import com.daldanex.moveearth_addtional.s2.siege.SiegeSavedData;
import com.tacz.guns.entity.EntityKineticBullet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The peace shield on a copy of example/world: Alice of 東国 on her land at 1000 64 20, Bob of 西国 shooting. */
class PeaceShieldTest {
    /**
     * The exact text the attacker is expected to receive.
     */
    private static final String NOTICE = "§eCitizens in their own peaceful territory are protected from foreign ranged attacks"
            + " and explosions. This protection ends in the area of an active siege.";

    @TempDir
    Path world;
    MinecraftServer server;
    ServerLevel level;
    ServerPlayer alice;
    ServerPlayer bob;

    @BeforeEach
    void start() {
        server = ServerFixture.start(ServerFixture.exampleWorld(world));
        level = server.overworld();
        alice = server.getPlayerList().join("Alice");
        bob = server.getPlayerList().join("Bob");
        // Every test begins with Alice placed on her land at 1000 64 20.
        alice.setPos(1000, 64, 20);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private boolean shoot(ServerPlayer shooter) {
        Arrow arrow = new Arrow(level, shooter);
        level.addFreshEntity(arrow);
        return arrow.hit(alice);
    }

    @Test
    void foreignArrowsAreBlockedOnHomeLandWithANoticeEveryFiveSeconds() {
        assertFalse(shoot(bob));
        // Two blocked shots in a row bring Bob only one notice.
        assertFalse(shoot(bob));
        assertEquals(List.of(NOTICE), told(bob));
        // 100 ticks, five seconds, pass before the next shot, and one more notice follows.
        tick(server, 100);
        assertFalse(shoot(bob));
        assertEquals(List.of(NOTICE), told(bob));
        // A fist is not ranged; an arrow from nobody is nobody's device, and blocked too.
        assertTrue(alice.hurt(new DamageSource(bob, bob), 1.0F));
        Arrow stray = new Arrow(level, bob);
        // With no owner the arrow is still blocked.
        stray.setOwner(null);
        assertFalse(stray.hit(alice));
        // Off her land, or on it in a siege's combat area, the arrow lands.
        alice.setPos(0, 64, 0);
        assertTrue(shoot(bob));
        alice.setPos(1000, 64, 20);
        // The siege is centred at 1000 70 0, twenty blocks from Alice, and once it starts Bob's
        // arrow hits.
        SiegeSavedData.get(server).start(new SiegeSavedData.SiegeRecord(UUID.randomUUID(),
                UUID.fromString("f0000000-0000-4000-8000-000000000002"), false, UUID.fromString("e0000000-0000-4000-8000-000000000001"),
                UUID.fromString("a1000000-0000-4000-8000-000000000001"), level.dimension().location(), new BlockPos(1000, 70, 0), 2, 0, 1));
        assertTrue(shoot(bob));
        // A member's own arrows are not foreign.
        assertTrue(shoot(server.getPlayerList().join("Carol")));
    }

    @Test
    void gunHitsAndBlastsAreShieldedTooWhileTheBlockStillBreaks() {
        // The bullet entity type is registered on the spot so a bullet can be built.
        EntityKineticBullet bullet = new EntityKineticBullet(Registry.register(BuiltInRegistries.ENTITY_TYPE,
                ResourceLocation.fromNamespaceAndPath("tacz", "bullet"), new EntityType<>()), level);
        bullet.setShooter(bob);
        assertFalse(bullet.hit(alice));
        assertEquals(List.of(NOTICE), told(bob));

        // Bob's TNT beside her: the stone breaks, but she is taken out of the blast, and he is told.
        tick(server, 100);
        level.setBlock(new BlockPos(1000, 63, 21), Blocks.STONE.defaultBlockState(), 3);
        // The TNT is Bob's, primed beside Alice above the stone.
        PrimedTnt tnt = new PrimedTnt(level, 1000.5, 64, 21.5, bob);
        // A fuse of 1 makes it explode on the next tick.
        tnt.setFuse(1);
        level.addFreshEntity(tnt);
        tick(server, 1);
        assertTrue(level.getBlockState(new BlockPos(1000, 63, 21)).isAir());
        assertEquals(List.of(NOTICE), told(bob));
    }
}
