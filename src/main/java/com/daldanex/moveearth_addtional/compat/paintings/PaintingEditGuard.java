/*
 * Blocks server players from interacting with any entity whose type is in the immersive_paintings
 * namespace unless they may edit it. The guardian nation is the nation owning the vehicle at the
 * painting's block. Failing that, it is the host AllyAccessService finds at the world position
 * that SableVehicleTopology.placement gives for that block. The player's nation and its alliance
 * with the guardian come from NationSavedData. The yes-or-no decision is left to
 * PaintingEditPolicy, and a refusal cancels the event with FAIL and shows an action-bar message.
 */
package com.daldanex.moveearth_addtional.compat.paintings;

import com.daldanex.moveearth_addtional.compat.vehicle.SableVehicleTopology;
import com.daldanex.moveearth_addtional.s2.nation.AllyAccessService;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;

import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "moveearth_addtional")
public final class PaintingEditGuard {
    private static final String NAMESPACE = "immersive_paintings";

    private PaintingEditGuard() {}

    /**
     * Highest priority cancels the interaction before lower-priority handlers act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!NAMESPACE.equals(BuiltInRegistries.ENTITY_TYPE.getKey(event.getTarget().getType()).getNamespace())) return;
        if (mayEdit(player, event.getTarget())) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        player.displayClientMessage(Component.translatable(
                "message.moveearth_addtional.painting_edit.refused"), true);
    }

    public static boolean mayEdit(ServerPlayer player, Entity painting) {
        NationSavedData nations = NationSavedData.get(player.server);
        UUID actorNation = nations.nationIdFor(player.getUUID()).orElse(null);
        UUID guardian = guardian(player, painting.blockPosition());
        // Gamemaster permission counts as staff; the alliance lookup runs only when both nation
        // ids exist.
        return PaintingEditPolicy.mayEdit(player.hasPermissions(Commands.LEVEL_GAMEMASTERS), guardian, actorNation,
                actorNation != null && guardian != null && nations.isAllied(guardian, actorNation));
    }

    private static UUID guardian(ServerPlayer player, BlockPos pos) {
        UUID vehicleNation = SableVehicleTopology.owningNation(player.serverLevel(), pos);
        return vehicleNation != null ? vehicleNation : AllyAccessService.hostAt(player,
                SableVehicleTopology.placement(player.serverLevel(), pos).worldPos());
    }
}
