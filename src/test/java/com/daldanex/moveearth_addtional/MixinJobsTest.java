/*
 * Runs each cannon and physics hook through the game code that calls it and checks the result:
 * cannon explosions, munitions, fuzes and impacts leave server blocks as they were, a shell
 * hitting a physics body gets no special collision result, and projectiles, bursts and block
 * entities tick with themselves as the ActionContext origin, cleared afterwards. The tests share
 * the server and overworld from ServerFixture and place their blocks at POS.
 */
package com.daldanex.moveearth_addtional;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import com.daldanex.moveearth_addtional.s2.provenance.ActionContext;
import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import rbasamoyai.createbigcannons.block_hit_effects.BlockImpactTransformationHandler;
import rbasamoyai.createbigcannons.compat.sable.ShellSubLevelImpactCallback;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.ImpactExplosion;
import rbasamoyai.createbigcannons.munitions.ShellExplosion;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.mortar_stone.MortarStoneExplosion;
import rbasamoyai.createbigcannons.munitions.big_cannon.propellant.BigCartridgeBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.propellant.PowderChargeBlock;
import rbasamoyai.createbigcannons.munitions.fragment_burst.CBCProjectileBurst;

/** Each mixin, applied by the stand-in loader, through its target as the game calls it. */
class MixinJobsTest {
    private static final BlockPos POS = new BlockPos(10, 64, -10);
    private final MinecraftServer server = ServerFixture.start();
    private final ServerLevel level = server.overworld();

    @Test
    void cannonBlastsLeaveBlocksOnTheServerOnly() {
        // A level of the local client, where the explosion edits still run.
        Level client = new ClientLevel(Level.OVERWORLD);
        // The same stone goes into both levels, so the only difference between the runs is the
        // side of the level.
        level.setBlock(POS, Blocks.STONE.defaultBlockState(), 3);
        client.setBlock(POS, Blocks.STONE.defaultBlockState(), 3);
        BlockState stone = Blocks.STONE.defaultBlockState();
        new ShellExplosion(level, null, 10, 64, -10, 4f).editBlock(level, POS, stone, FluidState.EMPTY, 4f);
        new ImpactExplosion(level, null, 10, 64, -10, 4f).editBlock(level, POS, stone, FluidState.EMPTY, 4f);
        new MortarStoneExplosion(level, null, 10, 64, -10, 4f).editBlock(level, POS, stone, FluidState.EMPTY, 4f);
        // assertSame works because defaultBlockState returns one shared state instance per block.
        assertSame(stone, level.getBlockState(POS));
        new ShellExplosion(client, null, 10, 64, -10, 4f).editBlock(client, POS, stone, FluidState.EMPTY, 4f);
        // The shell explosion on the client level still turns the stone to air, so the guard
        // depends on the level and not on the explosion type.
        assertSame(Blocks.AIR.defaultBlockState(), client.getBlockState(POS));
    }

    @Test
    void storedMunitionsDoNotChainExplode() {
        ShellExplosion blast = new ShellExplosion(level, null, 0, 64, 0, 4f);
        for (Block munition : List.of(new ProjectileBlock(), new PowderChargeBlock(), new BigCartridgeBlock())) {
            level.setBlock(POS, munition.defaultBlockState(), 3);
            // A pattern switch calls each block's own explode hook with the shell blast; the
            // default arm only catches a block outside the list.
            switch (munition) {
                case ProjectileBlock block -> block.createbigcannons$onBlockExplode(level, POS, block.defaultBlockState(), blast);
                case PowderChargeBlock block -> block.createbigcannons$onBlockExplode(level, POS, block.defaultBlockState(), blast);
                case BigCartridgeBlock block -> block.createbigcannons$onBlockExplode(level, POS, block.defaultBlockState(), blast);
                default -> throw new AssertionError();
            }
            // The block must still stand after its hook has run.
            assertSame(munition, level.getBlockState(POS).getBlock());
        }
    }

    @Test
    void aPlacedFuzedShellCannotDetonate() {
        // Must be false even with a predicate that accepts every shell, and with no block entity
        // type passed in.
        assertFalse(new FuzedBlockEntity(null, POS, Blocks.STONE.defaultBlockState()).canDetonate(shell -> true));
    }

    @Test
    void anImpactLeavesTheBlockStateAsItWas() {
        BlockState stone = Blocks.STONE.defaultBlockState();
        // The exact same state instance must come back, not an equal copy.
        assertSame(stone, BlockImpactTransformationHandler.transformBlock(stone));
    }

    @Test
    void aShellHittingAPhysicsBodyKeepsTheNormalCollision() {
        // Any answer but NONE would change the collision, so the hook must return it for this
        // plain hit.
        assertSame(BlockSubLevelCollisionCallback.CollisionResult.NONE, new ShellSubLevelImpactCallback()
                .sable$onCollision(POS, BlockPos.ZERO, new Vector3d(1, 0, 0), 80.0));
    }

    @Test
    void projectilesTickWithThemselvesAsTheOrigin() {
        Object[] seen = new Object[2];
        // Anonymous subclasses replace baseTick to record the context while tick runs;
        // EntityType.PLAYER is only a type the constructors accept.
        Entity projectile = new AbstractCannonProjectile(EntityType.PLAYER, level) {
            @Override
            public void baseTick() {
                seen[0] = ActionContext.current();
            }
        };
        Entity burst = new CBCProjectileBurst(EntityType.PLAYER, level) {
            @Override
            public void baseTick() {
                seen[1] = ActionContext.current();
            }
        };
        // Each tick must set its own entity as the origin around baseTick.
        projectile.tick();
        burst.tick();
        assertSame(projectile, seen[0]);
        assertSame(burst, seen[1]);
        // After both ticks the context must be empty again, so one entity's origin never carries
        // into later code.
        assertNull(ActionContext.current());
    }

    @Test
    void blockEntitiesTickWithThemselvesAsTheOrigin() {
        Object[] seen = new Object[1];
        // A local block whose ticker records the context, with a plain BlockEntity for it to tick.
        class Machine extends Block implements EntityBlock {
            @Override
            public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                return new BlockEntity(null, pos, state);
            }

            @Override
            public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
                return (tickLevel, pos, tickState, blockEntity) -> seen[0] = ActionContext.current();
            }
        }
        level.setBlock(POS, new Machine().defaultBlockState(), 3);
        // A full server tick runs the level's block entity tickers, so the hook is exercised where
        // the game calls it.
        server.tickServer();
        // The origin must be the block entity the level holds at POS.
        assertSame(level.getBlockEntity(POS), seen[0]);
        assertNull(ActionContext.current());
    }
}
