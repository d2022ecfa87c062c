/*
 * Checks whether the bastion holds a player back at a position and shows the matching refusal.
 * isRestricted finds the nation that controls the land, asks NationUpkeepService whether its
 * bastion is on, and lets through only members of that nation who also hold BASTION_ACCESS. deny
 * turns the Action into a lowercase message key.
 */
package com.daldanex.moveearth_addtional.s2.territory;

import com.daldanex.moveearth_addtional.s2.S2Permission;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** 拠点防衛: 国の土地では、拠点操作の権限を持つ国民でなければ補強した扉や設置が拒まれる。 */
public final class BastionService {
    private BastionService() {
    }

    public enum Action {DOOR, BLOCK_PLACE}

    /** Land of no nation, or of one whose bastion is off, restricts nobody. */
    public static boolean isRestricted(ServerPlayer player, ServerLevel level, BlockPos pos) {
        MinecraftServer server = level.getServer();
        UUID landNation = TerritorySavedData.get(server).controllingNation(server, level.dimension().location(), pos).orElse(null);
        if (landNation == null || !NationUpkeepService.penalty(server, landNation).bastionEnabled()) return false;
        NationSavedData nations = NationSavedData.get(server);
        // Both conditions are needed: permission held in another nation doesn't count, and
        // membership without the permission is refused.
        return !(nations.nationIdFor(player.getUUID()).filter(landNation::equals).isPresent()
                && nations.can(player.getUUID(), S2Permission.BASTION_ACCESS));
    }

    public static void deny(ServerPlayer player, Action action) {
        // DOOR becomes the key suffix door, with Locale.ROOT keeping the lowercasing independent
        // of the server locale; true shows the message on the action bar instead of in chat.
        player.displayClientMessage(Component.translatable(
                "message.moveearth_addtional.bastion." + action.name().toLowerCase(Locale.ROOT)), true);
    }
}
