/*
 * Pushes an ActionContext origin around server-side ticks, so world changes made during a tick are
 * attributed to what was ticking. Entities and passengers become their own origin. Scheduled block
 * ticks get a WorldMutationGuard.BlockOrigin built from the level and position, but only for
 * dispensers, pistons, or blocks whose current state has a block entity.
 */
package com.daldanex.moveearth_addtional.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.daldanex.moveearth_addtional.s2.provenance.ActionContext;
import com.daldanex.moveearth_addtional.s2.provenance.WorldMutationGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ServerLevel.class)
public abstract class WorldMutationTickMixin {
    @WrapMethod(method = "tickNonPassenger")
    private void moveearth$entityOrigin(Entity entity, Operation<Void> original) {
        try (var scope = ActionContext.push(entity)) { original.call(entity); }
    }

    @WrapMethod(method = "tickPassenger")
    private void moveearth$passengerOrigin(Entity vehicle, Entity passenger, Operation<Void> original) {
        // The passenger, not the vehicle, is pushed, so anything the passenger changes during its
        // tick is attributed to the passenger.
        try (var scope = ActionContext.push(passenger)) { original.call(vehicle, passenger); }
    }

    @WrapMethod(method = "tickBlock")
    private void moveearth$scheduledMachineOrigin(BlockPos pos, Block block, Operation<Void> original) {
        ServerLevel level = (ServerLevel) (Object) this;
        // All other scheduled block ticks run unwrapped, under whatever context is already
        // current. The check uses the live block state at pos, not the Block argument alone.
        if (!(block instanceof DispenserBlock) && !(block instanceof PistonBaseBlock) && !level.getBlockState(pos).hasBlockEntity()) {
            original.call(pos, block);
            return;
        }
        // pos.immutable() is stored so the origin keeps this position even if the caller later
        // reuses a mutable BlockPos.
        try (var scope = ActionContext.push(new WorldMutationGuard.BlockOrigin(level, pos.immutable()))) { original.call(pos, block); }
    }
}
