/*
 * Checks that world changes go through only when they can be traced to an actor: explosions,
 * pistons, dispensers, block placing and breaking, and damage to objects. Each test starts a
 * server with Alice online. Refused changes are counted by MutationRejectionAudit under a route
 * name; those counts are global, so every test reads a count first and expects one more
 * afterwards. Attribution travels through ActionContext scopes: whatever is spawned or moved
 * inside push(actor) carries that actor, as AttributionSnapshotService and WorldMutationGuard
 * show.
 */
package com.daldanex.moveearth_addtional.s2.provenance;

import static com.daldanex.moveearth_addtional.ServerFixture.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import com.daldanex.moveearth_addtional.ServerFixture;
import com.daldanex.moveearth_addtional.analytics.provenance.MutationRejectionAudit;
import com.daldanex.moveearth_addtional.s2.dispatch.AttributionSnapshotService;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.neoforged.neoforge.common.util.FakePlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.munitions.ShellExplosion;
import standin.Example;

/** World changes traced to their source, on a copy of example/world (an unowned piston and dispenser at -500 and -505). */
class ProvenanceJobsTest {
    /**
     * Stone beside the blast point; whether it turns to air shows whether an explosion was allowed
     * to break blocks.
     */
    private static final BlockPos STONE = new BlockPos(-600, 63, 0);

    @TempDir
    Path world;
    MinecraftServer server;
    ServerLevel level;
    ServerPlayer alice;

    @BeforeEach
    void start() {
        server = ServerFixture.start(ServerFixture.exampleWorld(world));
        level = server.overworld();
        alice = server.getPlayerList().join("Alice");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Spawns TNT next to STONE with the given owner (null for none) and a fuse of 1, then ticks
     * once so it has exploded before this returns.
     */
    private void blast(net.minecraft.world.entity.Entity owner) {
        PrimedTnt tnt = new PrimedTnt(level, -599.5, 64, 0.5, owner);
        tnt.setFuse(1);
        level.addFreshEntity(tnt);
        tick(server, 1);
    }

    @Test
    void untracedExplosionsBreakNothingAndAreAuditedByRoute() {
        // Counts are read first because they are shared across tests and may already be above
        // zero.
        long explosions = MutationRejectionAudit.count("explosion");
        ArmorStand stand = new ArmorStand(level, -599, 64, 1);
        level.addFreshEntity(stand);
        // Ownerless TNT leaves the stone and the armor stand in place and adds one refusal under
        // explosion.
        blast(null);
        assertTrue(level.getBlockState(STONE).is(Blocks.STONE));
        assertFalse(stand.isRemoved());
        assertEquals(explosions + 1, MutationRejectionAudit.count("explosion"));

        long shells = MutationRejectionAudit.count("cbc.explosion");
        // An ownerless Create Big Cannons shell explosion is refused under its own route,
        // cbc.explosion.
        CreateBigCannons.handleCustomExplosion(level, new ShellExplosion(level, null, -599.5, 64, 0.5, 2.0F));
        assertTrue(level.getBlockState(STONE).is(Blocks.STONE));
        assertEquals(shells + 1, MutationRejectionAudit.count("cbc.explosion"));

        // The same blast owned by Alice breaks the stone and removes the stand, so the refusals
        // above come from the missing owner alone.
        blast(alice);
        assertTrue(level.getBlockState(STONE).isAir());
        assertTrue(stand.isRemoved());
    }

    @Test
    void machinesNobodyOwnsAreRefusedWhileOwnedOnesWork() {
        long pistons = MutationRejectionAudit.count("piston.trigger");
        long dispensers = MutationRejectionAudit.count("dispenser");
        // Powers the unowned piston and dispenser of the example world; 5 ticks give both time to
        // act.
        level.setPowered(new BlockPos(-500, 64, 0), true);
        level.setPowered(new BlockPos(-505, 64, 0), true);
        tick(server, 5);
        // The block in front of the piston is still stone and the dispenser still holds 4 items,
        // and each machine's refusal is counted once.
        assertTrue(level.getBlockState(new BlockPos(-500, 65, 0)).is(Blocks.STONE));
        assertEquals(4, ((DispenserBlockEntity) level.getBlockEntity(new BlockPos(-505, 64, 0))).getItem(0).getCount());
        assertEquals(pistons + 1, MutationRejectionAudit.count("piston.trigger"));
        assertEquals(dispensers + 1, MutationRejectionAudit.count("dispenser"));

        // Alice's piston pushes; a dispenser on 東国 land works for its nation.
        Example.use(alice, new BlockPos(-510, 64, 0), "minecraft:piston");
        level.setPowered(new BlockPos(-510, 64, 0), true);
        tick(server, 1);
        assertTrue(level.getBlockState(new BlockPos(-510, 66, 0)).is(Blocks.STONE));
        BlockPos onLand = new BlockPos(1005, 64, 10);
        // A dispenser set into EAST land by code has no player behind it, yet firing it drops its
        // single piston as one item entity above, so the land's nation counts as the actor.
        level.setBlock(onLand, Blocks.DISPENSER.defaultBlockState(), 3);
        ((DispenserBlockEntity) level.getBlockEntity(onLand)).setItem(0, new ItemStack(Items.PISTON));
        level.setPowered(onLand, true);
        tick(server, 5);
        assertTrue(level.getBlockEntity(onLand) instanceof DispenserBlockEntity dispenser && dispenser.getItem(0).isEmpty());
        assertEquals(1, level.entitiesWithin(net.minecraft.world.phys.Vec3.atCenterOf(onLand.above()), 1).stream()
                .filter(entity -> entity instanceof ItemEntity).count());
    }

    @Test
    void untracedActorsMayNotPlaceBreakOrDamageObjects() {
        // A FakePlayer with no owner behind it; nameUUIDFromBytes makes its id the same on every
        // run.
        FakePlayer machine = new FakePlayer(level, new GameProfile(UUID.nameUUIDFromBytes("machine".getBytes(StandardCharsets.UTF_8)), "[Machine]"));
        long places = MutationRejectionAudit.count("event.place");
        // Its placement leaves air and its break returns false, counted under event.place and
        // event.break.
        Example.use(machine, new BlockPos(-700, 64, 0), "minecraft:piston");
        assertTrue(level.getBlockState(new BlockPos(-700, 64, 0)).isAir());
        assertEquals(places + 1, MutationRejectionAudit.count("event.place"));
        long breaks = MutationRejectionAudit.count("event.break");
        assertFalse(machine.gameMode.destroyBlock(STONE));
        assertEquals(breaks + 1, MutationRejectionAudit.count("event.break"));

        long objects = MutationRejectionAudit.count("object.damage");
        ArmorStand stand = new ArmorStand(level, 0, 64, 0);
        level.addFreshEntity(stand);
        // Explosion damage with no source entity leaves the stand unhurt and counts under
        // object.damage; Alice's hit is allowed.
        assertFalse(stand.hurt(new DamageSource(DamageTypes.holder(DamageTypes.EXPLOSION), null, null), 1.0F));
        assertEquals(objects + 1, MutationRejectionAudit.count("object.damage"));
        assertTrue(stand.hurt(new DamageSource(alice, alice), 1.0F));
    }

    @Test
    void whatAnOwnedActionSpawnsCarriesItsAttribution() {
        PrimedTnt tnt = new PrimedTnt(level, -599.5, 64, 0.5, null);
        tnt.setFuse(1);
        // The TNT has no owner of its own; spawning it inside Alice's scope is what attributes it,
        // so its blast breaks STONE where an ownerless one would not.
        try (ActionContext.Scope ignored = ActionContext.push(alice)) {
            level.addFreshEntity(tnt);
        }
        assertEquals(alice.getUUID(), AttributionSnapshotService.attribution(tnt, "test").actorId());
        tick(server, 1);
        assertTrue(level.getBlockState(STONE).isAir());
    }

    @Test
    void aPlayerCarriedIntoAnotherLevelActsForItself() {
        // Spawned inside Alice's scope, the stand carries Alice as its actor.
        ArmorStand cart = new ArmorStand(level, 0, 64, 0);
        try (ActionContext.Scope ignored = ActionContext.push(alice)) {
            level.addFreshEntity(cart);
        }
        ServerPlayer bob = server.getPlayerList().join("Bob");
        // Alice's cart, as it ticks, takes Bob through a portal.
        try (ActionContext.Scope ignored = ActionContext.push(cart)) {
            bob.teleportTo(server.getLevel(Level.NETHER), 0.5, 64, 0.5, 0.0F, 0.0F);
        }
        assertEquals(bob.getUUID(), WorldMutationGuard.fromEntity(bob).actor());
    }
}
