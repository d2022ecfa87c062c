/*
 * Runs the mod's rules for other mods end to end on a server opened for every test from a
 * temporary copy of the example world. Each test joins named players and acts through item use,
 * entity interaction, payload handlers, projectile strikes or console commands. It then advances
 * time with tick and checks block and entity state, saved data and the chat lines that told
 * returns. The server is started in start and stopped in stop, so worlds do not carry over between
 * tests. The clean-water test alone calls its rule directly through a map lookup and never touches
 * the world.
 */
package com.daldanex.moveearth_addtional.compat;

import static com.daldanex.moveearth_addtional.ServerFixture.tick;
import static com.daldanex.moveearth_addtional.ServerFixture.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.b1n_ry.yigd.block.entity.GraveBlockEntity;
import com.daldanex.moveearth_addtional.ServerFixture;
import com.daldanex.moveearth_addtional.analytics.provenance.MutationRejectionAudit;
import com.daldanex.moveearth_addtional.compat.mekanism.CleanWaterRule;
import com.daldanex.moveearth_addtional.compat.mekanism.MekanismRadiationBridge;
import com.daldanex.moveearth_addtional.s2.siege.SiegeSavedData;
import com.tacz.guns.entity.EntityKineticBullet;
import dev.eriksonn.aeronautics.content.blocks.hot_air.balloon.ServerBalloon;
import dev.eriksonn.aeronautics.content.blocks.hot_air.burner.HotAirBurnerBlock;
import dev.ryanhcode.sable.Sable;
import net.conczin.immersive_paintings.Painting;
import net.conczin.immersive_paintings.entity.ImmersivePaintingEntity;
import net.conczin.immersive_paintings.network.payload.c2s.PaintingEditPayload;
import net.conczin.immersive_paintings.network.payload.c2s.PaintingRegisterPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.sprocketgames.create_aeronautics_throwable_rope_connector.entity.ThrowableRopeConnectorProjectile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedProjectileBlock;
import standin.Example;

/** The compat rules for other mods, driven through their stand-ins on a copy of example/world. */
class CompatJobsTest {
    /**
     * JUnit gives each test its own empty directory, and the example world is copied into it, so
     * every test changes only its own copy.
     */
    @TempDir
    Path world;
    MinecraftServer server;
    ServerLevel level;

    @BeforeEach
    void start() {
        // exampleWorld fills the temporary directory and returns what start opens; the overworld
        // is kept because every test reads and writes blocks there.
        server = ServerFixture.start(ServerFixture.exampleWorld(world));
        level = server.overworld();
    }

    @AfterEach
    void stop() {
        // AfterEach runs even after a failed assertion, so a failing test does not leave its
        // server running into the next one.
        server.stop();
    }

    private ServerPlayer join(String name) {
        // The player names matter: the tests depend on each name's standing in the example world,
        // such as Bob being refused on the land where Erin, an ally, is allowed.
        return server.getPlayerList().join(name);
    }

    private static Item item(String id) {
        // Items from other mods are looked up by registry id, so the test needs none of their item
        // classes.
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    private boolean done(ServerPlayer player, String id) {
        // Advancements are looked up in the mod's own namespace; getOrStartProgress yields empty
        // progress for an advancement never started, so that reads as not done instead of failing.
        return player.getAdvancements().getOrStartProgress(server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("moveearth_addtional", id))).isDone();
    }

    @Test
    void carriedUraniumIrradiatesAndOnlyBucketWaterWashesItOff() {
        ServerPlayer alice = join("Alice");
        // Uranium counts inside a carried shulker box too.
        ItemStack box = new ItemStack(Items.SHULKER_BOX);
        // The ingots are stored as container contents of a shulker box item, so the dose can only
        // come from looking inside carried containers.
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(item("mekanism:ingot_uranium"), 64))));
        alice.getInventory().add(box);
        tick(server, 20);
        // The expected dose is 64 × 0.0001 / 3600, about 1.778e-6; the 1e-12 tolerance covers
        // rounding from the order in which the bridge multiplies and divides.
        assertEquals(64 * 0.0001 / 3600, MekanismRadiationBridge.dose(alice), 1e-12);
        // getFirst ties the warning to the first line Alice was told.
        assertTrue(told(alice).getFirst().startsWith("Carrying uranium exposes you to radiation"));
        // Emptying the inventory ends exposure, so the dose set next is not raised further by
        // carried uranium.
        alice.getInventory().clearContent();

        // A known dose lets the next steps tell washing apart from no change.
        MekanismRadiationBridge.setDose(alice, 0.001);
        // The pond at 400 64 0 was not placed with a bucket.
        alice.setPos(400.5, 64, 0.5);
        tick(server, 20);
        // Exact equality: twenty ticks in the pond change nothing, yet the glowing advancement and
        // the contamination message are still given.
        assertEquals(0.001, MekanismRadiationBridge.dose(alice));
        assertTrue(done(alice, "glowing"));
        assertTrue(told(alice).contains("This water is contaminated and cannot wash radiation off. Step into water placed with a bucket."));

        // Using a water bucket at 410 64 0 puts bucket-placed water there, which the clean-water
        // rule accepts.
        Example.use(alice, new BlockPos(410, 64, 0), "minecraft:water_bucket");
        alice.setPos(410.5, 64, 0.5);
        // Eleven seconds of 20 ticks each are enough to bring the dose to exactly zero and grant
        // fresh_from_bath.
        tick(server, 20 * 11);
        assertEquals(0.0, MekanismRadiationBridge.dose(alice));
        assertTrue(done(alice, "fresh_from_bath"));
    }

    @Test
    void flowingWaterIsCleanOnlyWhenBucketWaterAloneFeedsIt() {
        // A mutable HashMap is used because the test edits it between calls; the lookup reads it
        // live, so each clean call sees the current layout.
        Map<BlockPos, CleanWaterRule.Water> water = new java.util.HashMap<>(Map.of(
                new BlockPos(0, 1, 0), CleanWaterRule.Water.PLACED_SOURCE, new BlockPos(0, 0, 0), CleanWaterRule.Water.FLOWING,
                new BlockPos(1, 0, 0), CleanWaterRule.Water.FLOWING));
        // Any position not in the map counts as NONE, so only the listed cells are water.
        CleanWaterRule.Lookup lookup = (x, y, z) -> water.getOrDefault(new BlockPos(x, y, z), CleanWaterRule.Water.NONE);
        // Case one: flowing water at 1 0 0 is fed through 0 0 0 from the bucket source at 0 1 0
        // and from nothing else, so it is clean.
        assertTrue(CleanWaterRule.clean(lookup, 1, 0, 0));
        // Case two: a source of other origin next to the checked cell also feeds it, and one such
        // feeder is enough to make it unclean.
        water.put(new BlockPos(2, 0, 0), CleanWaterRule.Water.OTHER_SOURCE);
        assertFalse(CleanWaterRule.clean(lookup, 1, 0, 0));
        // Case three: with both sources gone the flowing water has no source at all, and unfed
        // flowing water is not clean either.
        water.remove(new BlockPos(0, 1, 0));
        water.remove(new BlockPos(2, 0, 0));
        assertFalse(CleanWaterRule.clean(lookup, 1, 0, 0));
    }

    @Test
    void paintingsOnANationsLandAreForItAndItsAlliesAndUploadsAreRationed() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer erin = join("Erin");
        Example.use(alice, new BlockPos(1005, 64, 5), "immersive_paintings:painting");
        // The placed painting is found as the first painting entity within one block of the placed
        // block's center.
        ImmersivePaintingEntity painting = (ImmersivePaintingEntity) level.entitiesWithin(new Vec3(1005.5, 64, 5.5), 1.0).stream()
                .filter(entity -> entity instanceof ImmersivePaintingEntity).findFirst().orElseThrow();
        // Bob gets FAIL and exactly one message, while Erin, an ally of the land's nation, gets
        // SUCCESS.
        assertEquals(InteractionResult.FAIL, bob.interactOn(painting, InteractionHand.MAIN_HAND));
        assertEquals(List.of("Only the land's nation and its allies may edit paintings here."), told(bob));
        assertEquals(InteractionResult.SUCCESS, erin.interactOn(painting, InteractionHand.MAIN_HAND));
        // What the editor sends: Bob's edit is dropped, the ally's applied.
        ResourceLocation motive = ResourceLocation.fromNamespaceAndPath("immersive_paintings", "erin/1");
        // The edit payload is handled as if the client had sent it, with Runnable::run doing the
        // work inline so its effect can be checked at once; this tests the handler apart from the
        // interaction refusal.
        new PaintingEditPayload(painting.getId(), motive).handle(bob, Runnable::run);
        // A null motive shows that Bob's edit left the painting as it was.
        assertNull(painting.getMotive());
        new PaintingEditPayload(painting.getId(), motive).handle(erin, Runnable::run);
        assertEquals(motive, painting.getMotive());
        // A bullet does not break it.
        EntityKineticBullet bullet = new EntityKineticBullet(EntityType.ARROW, level);
        // hit returning false while the entity stays alive shows the bullet's hit on the painting
        // is cancelled.
        assertFalse(bullet.hit(painting));
        assertFalse(painting.isRemoved());
        // On a Sable body that is no vehicle, the land under the body guards the painting.
        level.setBlock(new BlockPos(1010, 64, 10), Blocks.STONE.defaultBlockState(), 3);
        // Assembles the single stone block into a body; plotPositionAt maps its world position
        // into the body's plot, and the painting goes on the block above it there.
        ServerFixture.run(server.createCommandSourceStack(), "sable assemble area 1010 64 10 1010 64 10");
        BlockPos onBody = Sable.HELPER.plotPositionAt(level, new BlockPos(1010, 64, 10)).above();
        Example.use(alice, onBody, "immersive_paintings:painting");
        Entity carried = level.entitiesWithin(Vec3.atCenterOf(onBody), 1.0).stream()
                .filter(entity -> entity instanceof ImmersivePaintingEntity).findFirst().orElseThrow();
        // Bob is still refused, so protection is decided by the land under the body rather than by
        // the plot coordinates.
        assertEquals(InteractionResult.FAIL, bob.interactOn(carried, InteractionHand.MAIN_HAND));

        ServerPlayer zed = join("Zed");
        // Zed has no nation and is refused before any upload is counted.
        assertNull(upload(zed));
        assertEquals(List.of("You cannot upload paintings without a nation."), told(zed));
        // Three uploads succeed and the fourth returns null, so Alice's daily limit is three.
        for (int i = 0; i < 3; i++) assertNotNull(upload(alice));
        assertNull(upload(alice));
        assertTrue(told(alice).contains("You reached today's upload limit."));
    }

    private static ResourceLocation upload(ServerPlayer player) {
        // Each upload is a blank 16 × 16 ARGB image for a 1 × 1 painting; a non-null result is the
        // registered id and null means refused.
        return PaintingRegisterPayload.handle(player, new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), new Painting("test", 1, 1));
    }

    @Test
    void aGraveOnHomeLandIsTheNationsUntilItIsMovedAbroad() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        BlockPos first = new BlockPos(1005, 64, 10);
        // Alice dies holding five carrots, which leaves a grave at first.
        die(alice, first);
        bob.setPos(1006.5, 64, 10.5);
        // Bob stands next to the grave and uses it empty-handed, since the null item means nothing
        // in hand, and is refused.
        Example.use(bob, first, null);
        assertTrue(told(bob).getFirst().startsWith("§eThis grave is protected as national storage."));
        // Loot rights are the besieger's own siege's: 西国 besieging the outpost takes nothing by the capital.
        UUID capital = UUID.fromString("a1000000-0000-4000-8000-000000000001");
        UUID west = UUID.fromString("f0000000-0000-4000-8000-000000000002");
        besiege(UUID.randomUUID(), capital, new BlockPos(1000, 70, 0));
        besiege(west, UUID.fromString("a1000000-0000-4000-8000-000000000002"), new BlockPos(1200, 64, 0));
        Example.use(bob, first, null);
        // The grave still stands after Bob's second try.
        assertFalse(level.getBlockState(first).isAir());
        carol.setPos(1006.5, 64, 10.5);
        // Carol is allowed: the block turns to air and all five carrots land in her first slot.
        Example.use(carol, first, null);
        assertTrue(level.getBlockState(first).isAir());
        assertEquals(5, carol.getInventory().getItem(0).getCount());

        BlockPos second = new BlockPos(1005, 64, 12);
        die(alice, second);
        ((GraveBlockEntity) level.getBlockEntity(second)).updatePosition(level, new BlockPos(0, 64, 0));
        bob.setPos(1006.5, 64, 12.5);
        Example.use(bob, second, null);
        assertTrue(level.getBlockState(second).isAir());

        // Besieging the capital itself, 西国 may loot there.
        BlockPos third = new BlockPos(1005, 64, 14);
        die(alice, third);
        // Once the west nation besieges the capital core itself, that siege lets Bob loot the
        // third grave.
        besiege(west, capital, new BlockPos(1000, 70, 0));
        bob.setPos(1006.5, 64, 14.5);
        Example.use(bob, third, null);
        assertTrue(level.getBlockState(third).isAir());
    }

    /** A nation's siege on a core of 東国. */
    private void besiege(UUID attacker, UUID core, BlockPos corePos) {
        // Each call uses a new random record id, so repeated calls add separate sieges; the east
        // nation's id, the overworld and the numbers 2, 0, 1 are fixed for every siege.
        SiegeSavedData.get(server).start(new SiegeSavedData.SiegeRecord(UUID.randomUUID(), attacker, false,
                UUID.fromString("e0000000-0000-4000-8000-000000000001"), core, level.dimension().location(), corePos, 2, 0, 1));
    }

    private void die(ServerPlayer player, BlockPos at) {
        player.getInventory().add(new ItemStack(item("minecraft:carrot"), 5));
        player.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        // The DamageSource has no cause entities; the grave checks use the block the player was
        // moved to just before.
        player.die(new DamageSource(null, null));
    }

    @Test
    void placedShellsTakeNoWiredFuzeAndNeverGoOff() {
        ServerPlayer alice = join("Alice");
        alice.setPos(22.5, 64, 40.5);
        BlockPos shell = new BlockPos(20, 64, 40);
        Example.use(alice, shell, "createbigcannons:he_shell");
        alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("createbigcannons:wired_fuze")));
        // Using the shell with a wired fuze in hand is refused: the fuze slot stays empty and
        // exactly one message is sent.
        Example.use(alice, shell, null);
        FuzedBlockEntity placed = (FuzedBlockEntity) level.getBlockEntity(shell);
        assertTrue(placed.getFuze().isEmpty());
        assertEquals(List.of("§ePlaced shells and wired fuzes cannot be detonated. Load shells into a cannon and fire them."), told(alice));

        // A fuze put in before the rule: a signal sets nothing off, nor does the shell's own detonation.
        placed.setFuze(new ItemStack(item("createbigcannons:wired_fuze")));
        level.setPowered(shell, true);
        BlockState state = level.getBlockState(shell);
        ((FuzedProjectileBlock) state.getBlock()).detonateProjectileOnTheSpot(level, shell, state, Direction.UP);
        assertTrue(level.getBlockState(shell).getBlock() instanceof FuzedProjectileBlock);
    }

    @Test
    void aBalloonLosingAHullBlockLeaksFromTheSealedPartAboveTheHole() {
        // One tick lets the balloon form around the burner at 60 64 60 before its capacity is
        // read.
        tick(server, 1);
        ServerBalloon balloon = ((HotAirBurnerBlock.Burner) level.getBlockEntity(new BlockPos(60, 64, 60))).getBalloon();
        assertEquals(45, balloon.getCapacity());
        join("Alice").gameMode.destroyBlock(new BlockPos(58, 66, 60));
        tick(server, 1);
        // Breaking the hull block at 58 66 60 lowers the capacity from 45 to 18, the sealed part
        // above the hole, and marks the balloon as leaking.
        assertEquals(18, balloon.getCapacity());
        assertTrue(balloon.isLeaking());
        // The burner under the hole still feeds the air above it.
        assertEquals(List.of(new BlockPos(60, 64, 60)), balloon.getHeaters());
        // The leak takes at least three seconds.
        tick(server, 20);
        assertTrue(balloon.getGas() > 18);
        tick(server, 40);
        assertEquals(18, balloon.getGas(), 1e-9);
    }

    @Test
    void ropeConnectorsFailOnAnotherNationsBastion() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        BlockPos target = new BlockPos(1008, 64, 8);
        // Bob's connector struck at 1008 64 8 places nothing above the target; the item returns to
        // his first slot and he gets exactly one message.
        new ThrowableRopeConnectorProjectile(level, bob, null).strike(target);
        assertTrue(level.getBlockState(target.above()).isAir());
        assertEquals(item("create_aeronautics_throwable_rope_connector:rope_connector"), bob.getInventory().getItem(0).getItem());
        assertEquals(List.of("You cannot place blocks in this nation's bastion."), told(bob));
        // Launched from a block nobody placed: refused and audited.
        long audited = MutationRejectionAudit.count("remote.place");
        // A null thrower with a launch block position at 900 64 8 is a launch from a block; the
        // refusal adds exactly one remote.place entry.
        new ThrowableRopeConnectorProjectile(level, null, new BlockPos(900, 64, 8)).strike(target);
        assertEquals(audited + 1, MutationRejectionAudit.count("remote.place"));
        assertTrue(level.getBlockState(target.above()).isAir());

        // Alice's strike on the same target places a block, so the refusal depends on who throws.
        new ThrowableRopeConnectorProjectile(level, alice, null).strike(target);
        assertFalse(level.getBlockState(target.above()).isAir());
    }
}
