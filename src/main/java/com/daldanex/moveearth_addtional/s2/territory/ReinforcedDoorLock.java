/*
 * Stops a player from opening a reinforced door, trapdoor or fence gate at a restricted position.
 * It runs before most other right-click handlers and filters in a fixed order: the block must be
 * one a player opens by hand, the click must be an open rather than an item use, the block or its
 * other door half must be reinforced, and the position must be restricted for this player. Only
 * when every check passes is the interaction cancelled and a denial reported.
 */
package com.daldanex.moveearth_addtional.s2.territory;

import com.daldanex.moveearth_addtional.s2.reinforcement.ReinforcementEntry;
import com.daldanex.moveearth_addtional.s2.reinforcement.ReinforcementSavedData;
import com.daldanex.moveearth_addtional.s2.siege.SiegeSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "moveearth_addtional", bus = EventBusSubscriber.Bus.GAME)
public final class ReinforcedDoorLock {
    private ReinforcedDoorLock() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only server-side players in a server level are handled, so the client side of the same
        // event passes through untouched.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        // An item in either hand counts, because the policy only needs to know whether a sneaking
        // click would use an item instead of opening the block.
        boolean holdingItem = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        // For example, sneaking with a torch in hand is treated as placing or using the item, so
        // the lock does not apply; sneaking with both hands empty still counts as opening.
        if (!ReinforcedDoorLockPolicy.opensBlock(lockable(state), player.isSecondaryUseActive(), holdingItem)) {
            return;
        }
        // Null for trapdoors and fence gates, which are a single block; a door is locked when
        // either of its two halves is reinforced.
        BlockPos other = otherHalf(state, pos);
        ReinforcementSavedData reinforcements = ReinforcementSavedData.get(level);
        // Reinforcements are read per level, while siege data comes from the server as a whole and
        // is keyed by dimension inside reinforced().
        SiegeSavedData sieges = SiegeSavedData.get(level.getServer());
        if (!ReinforcedDoorLockPolicy.locked(reinforced(level, reinforcements, sieges, pos),
                other != null && reinforced(level, reinforcements, sieges, other))) {
            return;
        }
        // Reinforced blocks stay usable wherever BastionService does not report a restriction for
        // this player.
        if (!BastionService.isRestricted(player, level, pos)) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        if (other != null) {
            // Sends the server's current state of the other door half to this player, so their
            // client shows that half as the server holds it after the open is refused.
            player.connection.send(new ClientboundBlockUpdatePacket(level, other));
        }
        // The event fires once for each hand, so the denial is only reported for the main hand to
        // avoid showing it twice.
        if (event.getHand() == InteractionHand.MAIN_HAND) {
            BastionService.deny(player, BastionService.Action.DOOR);
        }
    }

    private static boolean lockable(BlockState state) {
        if (state.getBlock() instanceof DoorBlock door) {
            // Doors whose type cannot be opened by hand, such as iron doors, are never locked
            // here.
            return door.type().canOpenByHand();
        }
        if (state.getBlock() instanceof TrapDoorBlock) {
            return !state.is(Blocks.IRON_TRAPDOOR);
        }
        return state.getBlock() instanceof FenceGateBlock;
    }

    private static BlockPos otherHalf(BlockState state, BlockPos pos) {
        if (!(state.getBlock() instanceof DoorBlock)) {
            return null;
        }
        // A lower half pairs with the block above it and an upper half with the block below.
        return state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER
                ? pos.above() : pos.below();
    }

    private static boolean reinforced(ServerLevel level, ReinforcementSavedData reinforcements,
            SiegeSavedData sieges, BlockPos pos) {
        // A position where a siege has switched reinforcement off counts as unreinforced even if
        // its entry is still present.
        if (sieges.isReinforcementDisabled(level.dimension().location(), pos)) {
            return false;
        }
        ReinforcementEntry entry = reinforcements.get(pos).orElse(null);
        // The entry must exist, be enabled and have durability above zero; an entry worn down to
        // zero no longer locks the block.
        return entry != null && entry.enabled() && entry.durability() > 0;
    }
}
