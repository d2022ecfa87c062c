/*
 * Blocks attaching a wired fuze to a placed shell on the server and sends players a rate-limited
 * warning. The right-click handler checks the side, then the held item's registry id, then the
 * target block's class through a cached superclass walk. warnNearby lets other code warn every
 * player within 32 blocks of a position. Both paths go through warn, which shares LAST_NOTICE,
 * keyed by player, to suppress repeats within 100 game ticks.
 */
package com.daldanex.moveearth_addtional.compat.cbc;

import com.daldanex.moveearth_addtional.compat.vehicle.SableVehicleTopology;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Shared rule for placed CBC shells: wired fuzes cannot be attached to them, and players are warned
 * that placed shells cannot be detonated.
 */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class CbcPlacedShellRules {
    /**
     * Game time of the last warning sent to each player; weak keys let player objects that are no
     * longer referenced be dropped.
     */
    private static final Map<ServerPlayer, Long> LAST_NOTICE = new WeakHashMap<>();

    /** Caches, per block class, whether it extends CBC's fuzed projectile block. */
    private static final ClassValue<Boolean> SHELL_BLOCK =
            new ClassValue<>() {
                @Override
                protected Boolean computeValue(Class<?> type) {
                    // Compares superclass names rather than a class reference, so subclasses match
                    // and no CBC class is needed at compile time.
                    for (Class<?> current = type; current != null; current = current.getSuperclass()) {
                        if (current.getName().equals("rbasamoyai.createbigcannons.munitions.big_cannon.FuzedProjectileBlock")) {
                            return true;
                        }
                    }
                    return false;
                }
            };

    private CbcPlacedShellRules() {
    }

    /** Cancels right-clicking a placed shell with a wired fuze. */
    @SubscribeEvent
    public static void onAttachWiredFuze(PlayerInteractEvent.RightClickBlock event) {
        // Client-side and non-player events pass through untouched.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ResourceLocation held = BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem());
        // Only the item with id createbigcannons:wired_fuze triggers the block.
        if (!held.getNamespace().equals("createbigcannons") || !held.getPath().equals("wired_fuze")) {
            return;
        }
        if (!SHELL_BLOCK.get(level.getBlockState(event.getPos()).getBlock().getClass())) {
            return;
        }

        // Cancelling with FAIL stops the item's own use on the block.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        warn(player);
    }

    /** Warns every player within 32 blocks of the given position. */
    public static void warnNearby(ServerLevel level, BlockPos pos) {
        for (ServerPlayer player : level.players()) {
            // Compares squared distance against 1024, which avoids a square root.
            if (SableVehicleTopology.distanceSquared(level, player, pos) <= 32.0D * 32.0D) {
                warn(player);
            }
        }
    }

    private static void warn(ServerPlayer player) {
        long now = player.serverLevel().getGameTime();
        Long last = LAST_NOTICE.get(player);
        // Example: last 200, now 250, so it is skipped; now 300, so it is sent. If now is below
        // last, the warning is sent and the stored time is reset.
        if (last != null && now >= last && now - last < 100L) {
            return;
        }
        LAST_NOTICE.put(player, now);
        // The Japanese text is only the fallback, used when no translation exists for the key.
        boolean japanese =
                player.clientInformation().language().toLowerCase(Locale.ROOT).startsWith("ja_");
        player.sendSystemMessage(MoveEarthMessage.warning(Component.translatableWithFallback(
                "message.moveearth_addtional.cbc.placed_shell_disabled",
                japanese
                        ? "設置した砲弾の起爆と有線信管は使用できません。砲弾は砲に装填して発射してください。"
                        : "Placed shells and wired fuzes cannot be detonated. Load shells into a cannon and fire them.")));
    }
}
