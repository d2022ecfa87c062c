// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: a player's game mode, and
// what it carries out of the player's clicks on blocks. A right click is offered to the mods first
// (PlayerInteractEvent.RightClickBlock); then the block is used, and when that does nothing the item
// in the hand is used on it (a block item places its block against the face). Breaking a block is
// offered to the mods too (BlockEvent.BreakEvent) before the block goes.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameType;
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (this.gameType == gameType) return false;
        this.gameType = gameType;
        return true;
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(player, hand, hitResult.getBlockPos(), hitResult));
        if (event.isCanceled()) return event.getCancellationResult();
        // This stub always tries the block's own use first and ignores game mode, whereas
        // Minecraft skips the block when the player sneaks holding an item, and it handles
        // spectators apart.
        InteractionResult used = level.getBlockState(hitResult.getBlockPos()).useWithoutItem(level, player, hitResult);
        if (used.consumesAction() || stack.isEmpty()) return used;
        return stack.useOn(new UseOnContext(player, hand, hitResult));
    }

    /** Using the item in the hand at nothing: none of the stand-in's items does anything so. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // Always PASS in this stub, whereas Minecraft's useItem calls the stack's own use and
        // returns what that gives.
        return InteractionResult.PASS;
    }

    /** The player starts hitting a block: the mods hear of it first (LeftClickBlock), and may stop it. */
    public boolean handleBlockBreakAction(BlockPos pos) {
        return !NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos,
                PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled();
    }

    /** True when the block went. */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        if (level.getBlockState(pos).isAir()) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), player)).isCanceled()) return false;
        return level.removeBlock(pos, false);
    }
}
