/*
 * Polices server-side world changes (explosions, entity block placing and breaking, piston moves,
 * entity spawns), cancelling or trimming those whose action source is not allowed and recording
 * each rejection under a route label. The source comes from the acting entity first, falling back
 * to the thread's ActionContext origin. Paired HIGHEST and LOWEST listeners split checking from
 * recording: placements store piston ownership and block-entity tags, and spawned non-mob entities
 * inherit the origin's attribution or are tagged as mob or unknown origin.
 */
package com.daldanex.moveearth_addtional.s2.provenance;

import com.daldanex.moveearth_addtional.analytics.provenance.MutationRejectionAudit;
import com.daldanex.moveearth_addtional.s2.dispatch.AttributionSnapshotService;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;

@EventBusSubscriber(modid = "moveearth_addtional")
public final class WorldMutationEvents {
    private WorldMutationEvents() {}

    /**
     * Returns true when rejected. Untracked explosions are logged on every call, tracked ones only
     * when the marker call returns true; both detonate listeners call this, so that marker decides
     * whether the second pass logs again. Classes from the cannon mod's package get their own
     * route.
     */
    public static boolean rejectExplosion(ExplosionEvent.Detonate event) {
        if (WorldMutationGuard.allowsExplosion(event.getExplosion())) return false;
        if (!(event.getExplosion() instanceof ExplosionOrigin tracked) || tracked.moveearth$markRejectionLogged()) {
            String route = event.getExplosion().getClass().getName().startsWith("rbasamoyai.createbigcannons.")
                    ? "cbc.explosion"
                    : "explosion";
            MutationRejectionAudit.rejected(route, event.getLevel(), BlockPos.containing(event.getExplosion().center()));
        }
        // Rejected explosions break no blocks; only living entities (not armor stands) still get hit.
        event.getAffectedBlocks().clear();
        event.getAffectedEntities().removeIf(entity ->
                !(entity instanceof LivingEntity) || entity instanceof ArmorStand
        );
        return true;
    }

    /**
     * Client-side detonations pass untouched.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel() instanceof ServerLevel) rejectExplosion(event);
    }

    // Checked again last, in case other listeners changed the affected lists.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onExplosionFinal(ExplosionEvent.Detonate event) {
        if (event.getLevel() instanceof ServerLevel) rejectExplosion(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ActionSource source = WorldMutationGuard.fromEntity(event.getEntity());
        // Either an allowed acting entity or an allowed context origin lets the placement through.
        if (!source.allowed()) source = WorldMutationGuard.source(ActionContext.current());
        if (!source.allowed()) {
            MutationRejectionAudit.rejected("event.place", level, event.getPos());
            event.setCanceled(true);
        }
    }

    /**
     * As a LOWEST listener without receiveCanceled, it is skipped for placements cancelled
     * earlier, so only accepted placements are remembered.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void rememberPlacement(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ActionSource source = WorldMutationGuard.fromEntity(event.getEntity());
        // Uses attributable rather than allowed, so a mob or natural entity source still falls
        // back to the context origin to find an owner.
        if (!source.attributable()) source = WorldMutationGuard.source(ActionContext.current());
        // Multi-place events cover several blocks, so each replaced position is recorded.
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) {
            for (BlockSnapshot snapshot : multi.getReplacedBlockSnapshots()) {
                remember(level, snapshot.getPos(), source);
            }
        } else {
            remember(level, event.getPos(), source);
        }
    }

    private static void remember(ServerLevel level, BlockPos pos, ActionSource source) {
        BlockState state = level.getBlockState(pos);
        // Pistons are recorded even for a non-attributable source, which clears any stale owner at
        // that position.
        if (state.getBlock() instanceof PistonBaseBlock) {
            ActuatorOwnershipSavedData.get(level.getServer())
                    .put(level.dimension().location(), pos, source);
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Tags are written only for attributable sources; old ones are removed first so a
        // nation-only source does not keep a previous actor.
        if (blockEntity == null || !source.attributable()) return;
        CompoundTag data = blockEntity.getPersistentData();
        data.remove("moveearth_action_actor");
        data.remove("moveearth_action_nation");
        if (source.actor() != null) data.putUUID("moveearth_action_actor", source.actor());
        if (source.nation() != null) data.putUUID("moveearth_action_nation", source.nation());
        blockEntity.setChanged();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Rejects only when both the breaking player and the context origin are disallowed.
        if (!WorldMutationGuard.fromEntity(event.getPlayer()).allowed()
                && !WorldMutationGuard.source(ActionContext.current()).allowed()) {
            MutationRejectionAudit.rejected("event.break", level, event.getPos());
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPistonRemoved(BlockEvent.BreakEvent event) {
        // Clears the broken piston's owner; breaks cancelled at HIGHEST are not delivered here.
        if (event.getLevel() instanceof ServerLevel level
                && event.getState().getBlock() instanceof PistonBaseBlock) {
            ActuatorOwnershipSavedData.get(level.getServer())
                    .put(level.dimension().location(), event.getPos(), null);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPiston(PistonEvent.Pre event) {
        // Judged from the piston's own position, not from any entity or context origin.
        if (event.getLevel() instanceof ServerLevel level
                && !WorldMutationGuard.fromBlock(level, event.getPos()).allowed()) {
            MutationRejectionAudit.rejected("piston.event", level, event.getPos());
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSpawn(EntityJoinLevelEvent event) {
        // Entities restored from disk keep their saved tags and are not reattributed.
        if (!(event.getLevel() instanceof ServerLevel) || event.loadedFromDisk()) return;
        Entity entity = event.getEntity();
        // A player entering a level (through a portal, carried by a cart) acts for itself.
        if (entity instanceof Mob || entity instanceof ItemEntity || entity instanceof Player) return;
        // An entity already carrying spawn attribution is left as is.
        if (AttributionSnapshotService.attribution(entity, "spawn") != null) return;
        Object origin = ActionContext.current();
        // No origin means nothing to inherit, and an entity is not its own parent.
        if (origin == null || origin == entity) return;
        ActionSource source = WorldMutationGuard.source(origin);
        if (source.attributable()) {
            // The parent's snapshot is copied first; actor and nation are written directly only if
            // the copy left no spawn attribution.
            if (origin instanceof Entity parent) AttributionSnapshotService.copy(parent, entity);
            if (AttributionSnapshotService.attribution(entity, "spawn") == null) {
                AttributionSnapshotService.write(entity, new AttributionSnapshotService.Snapshot(
                        source.actor(), source.nation(), null, null
                ));
            }
        } else if (source.kind() == ActionSource.Kind.MOB) {
            entity.getPersistentData().putBoolean("moveearth_mob_origin", true);
        } else if (source.kind() == ActionSource.Kind.UNKNOWN) {
            entity.getPersistentData().putBoolean("moveearth_unknown_origin", true);
        }
    }
}
