/*
 * Makes the acting player the ActionContext origin while they use an item, either on a block or in
 * the air. One exception applies: when RealPlayers.real gives null for the player and a context is
 * already active, that existing context stays as the origin.
 */
package com.daldanex.moveearth_addtional.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.daldanex.moveearth_addtional.s2.combat.RealPlayers;
import com.daldanex.moveearth_addtional.s2.provenance.ActionContext;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ServerPlayerGameMode.class)
public abstract class WorldMutationPlayerUseMixin {
    @WrapMethod(method = "useItemOn")
    private InteractionResult moveearth$itemOnOrigin(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit, Operation<InteractionResult> original) {
        // Example: a use issued while a block entity's tick has pushed that block entity, with
        // RealPlayers.real(player) returning null, stays attributed to the block entity. If no
        // context is active, or real returns non-null, the player is pushed.
        Object origin = RealPlayers.real(player) == null && ActionContext.current() != null ? ActionContext.current() : player;
        try (var scope = ActionContext.push(origin)) { return original.call(player, level, stack, hand, hit); }
    }

    @WrapMethod(method = "useItem")
    private InteractionResult moveearth$itemOrigin(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, Operation<InteractionResult> original) {
        // Applies the same origin choice as useItemOn, for item use that targets no block.
        Object origin = RealPlayers.real(player) == null && ActionContext.current() != null ? ActionContext.current() : player;
        try (var scope = ActionContext.push(origin)) { return original.call(player, level, stack, hand); }
    }
}
