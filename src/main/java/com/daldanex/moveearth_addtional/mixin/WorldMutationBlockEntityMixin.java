/*
 * Wraps the tick of each ticking block entity so that block entity is the current ActionContext
 * origin for the whole tick. Any world change made during the tick can then be traced back to it.
 */
package com.daldanex.moveearth_addtional.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.daldanex.moveearth_addtional.s2.provenance.ActionContext;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(targets = "net.minecraft.world.level.chunk.LevelChunk$BoundTickingBlockEntity")
public abstract class WorldMutationBlockEntityMixin {
    @Shadow @Final private BlockEntity blockEntity;

    @WrapMethod(method = "tick")
    private void moveearth$machineOrigin(Operation<Void> original) {
        // The try-with-resources closes the pushed scope even if the tick throws, so the block
        // entity never remains as the origin for later work.
        try (var scope = ActionContext.push(blockEntity)) {
            original.call();
        }
    }
}
