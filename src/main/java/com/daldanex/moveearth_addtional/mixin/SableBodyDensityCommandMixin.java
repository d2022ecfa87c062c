/*
 * Applies the body density limit to Sable sub-level creation from commands and from block
 * shattering. In the four assemble commands, the call that assembles blocks is wrapped and the
 * limit is reviewed at the assembly origin for the command's player. A refusal becomes a command
 * syntax error shown as a warning, so no sub-level is assembled. Shattering a block into a
 * sub-level is reviewed the same way with no player, and a refusal makes the shatter report false.
 */
package com.daldanex.moveearth_addtional.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.daldanex.moveearth_addtional.compat.vehicle.SableBodyDensityLimit;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dev.ryanhcode.sable.command.SableAssembleCommands", remap = false)
public abstract class SableBodyDensityCommandMixin {
    /**
     * Only the assembleBlocks invocation is wrapped, so each command's earlier steps still run and
     * the review happens just before the sub-level would be built.
     */
    @WrapOperation(
            method = {
                    "executeAssembleAreaCommand",
                    "executeAssembleCubeCommand",
                    "executeAssembleConnectedCommand",
                    "executeAssembleSphereCommand"
            },
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/ryanhcode/sable/api/SubLevelAssemblyHelper;" +
                            "assembleBlocks(Lnet/minecraft/server/level/ServerLevel;" +
                            "Lnet/minecraft/core/BlockPos;Ljava/lang/Iterable;" +
                            "Ldev/ryanhcode/sable/companion/math/BoundingBox3ic;)" +
                            "Ldev/ryanhcode/sable/sublevel/ServerSubLevel;"
            ),
            remap = false
    )
    private static ServerSubLevel moveearth$reviewCommand(
            ServerLevel level,
            BlockPos origin,
            Iterable<BlockPos> positions,
            BoundingBox3ic bounds,
            Operation<ServerSubLevel> original,
            @Local(argsOnly = true) CommandContext<CommandSourceStack> context
    ) throws CommandSyntaxException {
        // getPlayer yields null when the command source is not a player, so the review then gets
        // no player, as in the shatter check below.
        Component refusal = SableBodyDensityLimit.review(
            level,
            origin,
            context.getSource().getPlayer()
        );
        // A non-null component is the refusal reason. Throwing here aborts the command with that
        // text styled as a warning and never reaches the original call.
        if (refusal != null) {
            throw new SimpleCommandExceptionType(
                    MoveEarthMessage.warning(refusal)
            ).create();
        }
        // With no refusal, assembly goes ahead exactly as the command asked, with the original
        // arguments.
        return original.call(level, origin, positions, bounds);
    }

    @Inject(
            method = "shatterBlockToSubLevel",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void moveearth$limitShatter(
            ServerLevel level,
            BlockPos shatteredPos,
            CallbackInfoReturnable<Boolean> callback
    ) {
        // Any non-null review result refuses the shatter, and returning false at HEAD means the
        // block is not turned into a sub-level.
        if (SableBodyDensityLimit.review(
                level,
                shatteredPos,
                null
        ) != null) callback.setReturnValue(false);
    }
}
