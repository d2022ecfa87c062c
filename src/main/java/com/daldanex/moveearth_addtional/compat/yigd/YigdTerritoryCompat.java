/*
 * Connects YIGD grave events to nation and territory data. At grave generation it remembers the
 * dying player's nation and whether the death spot counts as that nation's storage territory.
 * placed reports later block placements, so a grave moved out of territory unlocks. Each claim is
 * decided here: it must be a physical interaction within reach, and then the stored policy
 * decides, or admin and YIGD owner rules for graves with no stored ownership.
 */
package com.daldanex.moveearth_addtional.compat.yigd;

import com.b1n_ry.yigd.block.entity.GraveBlockEntity;
import com.b1n_ry.yigd.components.GraveComponent;
import com.b1n_ry.yigd.data.DeathContext;
import com.b1n_ry.yigd.events.YigdEvents;
import com.daldanex.moveearth_addtional.CompatEventHandler;
import com.daldanex.moveearth_addtional.compat.vehicle.SableVehicleTopology;
import com.daldanex.moveearth_addtional.s2.nation.AllyAccessService;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.s2.siege.SiegeLootService;
import com.daldanex.moveearth_addtional.s2.territory.TerritorySavedData;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;

/** Applies persistent national ownership to YIGD grave claims. */
public final class YigdTerritoryCompat {
    private YigdTerritoryCompat() {
    }

    public static void register() {
        // Generation is recorded after other listeners at lowest priority. Claims are handled
        // first at highest priority, and then the event is canceled.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false,
                YigdEvents.AllowGraveGenerationEvent.class,
                YigdTerritoryCompat::onGeneration);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false,
                YigdEvents.GraveClaimEvent.class,
                YigdTerritoryCompat::onClaim);
    }

    private static BlockPos landPosition(ServerLevel level, BlockPos pos) {
        try {
            // A position on a vehicle is mapped to its world position. If the vehicle code cannot
            // be linked, the raw position is used.
            return SableVehicleTopology.placement(level, pos).worldPos();
        } catch (LinkageError ignored) {
            return pos;
        }
    }

    private static boolean inside(ServerLevel level, BlockPos pos, UUID nation) {
        // A player with no nation is never inside, so their graves start unlocked.
        return nation != null && TerritorySavedData.get(level.getServer())
                .allowsStorage(level.getServer(), nation, level.dimension().location(),
                        landPosition(level, pos));
    }

    private static void onGeneration(YigdEvents.AllowGraveGenerationEvent event) {
        DeathContext context = event.getDeathContext();
        ServerPlayer player = context.player();
        UUID nation = NationSavedData.get(player.server).nationIdFor(player.getUUID()).orElse(null);
        // The grave starts unlocked when the death position is outside the nation's storage
        // territory. remember keeps any earlier entry for the same grave ID.
        GraveOwnershipSavedData.get(player.server).remember(event.getGrave().getGraveId(),
                new GraveAccessPolicy.Ownership(player.getUUID(), nation,
                        !inside(context.world(), BlockPos.containing(context.deathPos()), nation)));
    }

    /** Updates the stored placement of a grave block on the server side. */
    public static void placed(GraveBlockEntity grave) {
        if (!(grave.getLevel() instanceof ServerLevel level)) {
            return;
        }
        GraveComponent component = grave.getComponent();
        if (component == null) {
            return;
        }
        GraveOwnershipSavedData data = GraveOwnershipSavedData.get(level.getServer());
        GraveAccessPolicy.Ownership ownership = data.find(component.getGraveId());
        if (ownership != null) {
            // Territory is tested against the grave's stored nation, not the nation of whoever
            // placed the block.
            data.placed(component.getGraveId(), level.dimension().location(), grave.getBlockPos(),
                    inside(level, grave.getBlockPos(), ownership.nation()));
        }
    }

    private static void onClaim(YigdEvents.GraveClaimEvent event) {
        ServerPlayer player = event.getPlayer();
        GraveComponent component = event.getGrave();
        ServerLevel level = event.getLevel();
        BlockPos pos = event.getPos();
        // A physical claim needs a grave block in the claimer's own level, at the event position,
        // holding the same grave ID.
        boolean physicalExpected = level == player.serverLevel()
                && level.getBlockEntity(pos) instanceof GraveBlockEntity grave
                && component.getGraveId().equals(grave.getGraveId());
        BlockPos policyPos = landPosition(level, pos);
        // One block is added to the interaction range, and the result is compared squared with the
        // distance to the centre of the land position. For example, a range of 4.5 gives 5.5,
        // which allows a squared distance of up to 30.25.
        double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) + 1.0;
        boolean physical = physicalExpected
                && !player.isDeadOrDying() && !player.isSpectator()
                && !CompatEventHandler.isPlayerDown(player)
                && player.distanceToSqr(Vec3.atCenterOf(policyPos)) <= reach * reach;
        GraveAccessPolicy.Ownership ownership = GraveOwnershipSavedData.get(player.server)
                .find(component.getGraveId());
        NationSavedData nations = NationSavedData.get(player.server);
        UUID actorNation = nations.nationIdFor(player.getUUID()).orElse(null);
        // Ally access counts only when the host at the land position is the grave's own nation and
        // storage use is granted there.
        boolean alliedStorage = ownership != null && ownership.nation() != null
                && ownership.nation().equals(AllyAccessService.hostAt(player, policyPos))
                && AllyAccessService.canUseStorage(player, policyPos);
        SiegeLootService.Access loot = SiegeLootService.access(player, policyPos);
        // Loot rights count only when the territory's former owner is the grave's nation.
        boolean siegeLooter = ownership != null && ownership.nation() != null
                && ownership.nation().equals(loot.formerOwner()) && loot.allowed();
        // Without a stored ownership, only gamemaster-level operators or YIGD's recorded owner may
        // claim. In either case a non-physical claim fails.
        boolean allowed = physical && (ownership == null
                ? player.hasPermissions(Commands.LEVEL_GAMEMASTERS) || component.getOwner().id().filter(player.getUUID()::equals).isPresent()
                : ownership.allows(player.getUUID(), actorNation, alliedStorage, siegeLooter, player.hasPermissions(Commands.LEVEL_GAMEMASTERS)));
        event.setCanClaim(allowed);
        event.setCanceled(true);
        if (!allowed) {
            // The fallback message is picked by the client language prefix. A translation for the
            // key replaces both texts.
            boolean japanese = player.clientInformation().language().startsWith("ja");
            player.sendSystemMessage(MoveEarthMessage.warning(Component.translatableWithFallback(
                    "message.moveearth_addtional.grave.protected",
                    japanese
                            ? "この墓は領土内の物資として保護されています。所属国の領土外へ配置すると開錠されます。領土内では自国民・物資利用を許可された同盟国・略奪権のある攻撃側だけが回収できます。"
                            : "This grave is protected as national storage. Placement outside its home territory unlocks it. Citizens, allies with storage permission and attackers with loot rights can recover it.")));
        }
    }
}
