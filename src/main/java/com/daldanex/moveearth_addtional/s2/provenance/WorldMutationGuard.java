/*
 * Works out who is answerable for a world change (an actor, a nation, or a mob, natural or unknown
 * kind) and uses that answer to gate explosions, damage to objects and block mutations. Any origin
 * object, whether an entity, block entity, BlockOrigin, explosion-carried origin or the ambient
 * ActionContext.current(), goes through source(), which dispatches to fromEntity or fromBlock. The
 * allows* methods then defer to ActionSource.allowed() on the result. All state lives outside this
 * class: block entity persistent NBT, entity persistent flags and saved data for territories,
 * vehicles, actuators and charges.
 */
package com.daldanex.moveearth_addtional.s2.provenance;

import com.daldanex.moveearth_addtional.compat.vehicle.SableVehicleTopology;
import com.daldanex.moveearth_addtional.compat.warnautics.WarnauticsC4SavedData;
import com.daldanex.moveearth_addtional.s2.combat.RealPlayers;
import com.daldanex.moveearth_addtional.s2.dispatch.AttributionSnapshotService;
import com.daldanex.moveearth_addtional.s2.siege.SiegeService;
import com.daldanex.moveearth_addtional.s2.territory.TerritorySavedData;
import com.daldanex.moveearth_addtional.s2.vehicle.VehicleSavedData;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CommandBlock;
import net.minecraft.world.level.block.CrafterBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.JigsawBlock;
import net.minecraft.world.level.block.StructureBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.piston.MovingPistonBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class WorldMutationGuard {
    private WorldMutationGuard() {}

    /**
     * Lets a plain block position, which may have no block entity, be passed as an origin to
     * source(), which resolves it through fromBlock.
     */
    public record BlockOrigin(ServerLevel level, BlockPos pos) {}

    /**
     * Checks run in a fixed order and the first match wins, so a cached attack attribution beats a
     * player's live snapshot, and a shooter's identity beats the natural classification of falling
     * blocks, lightning and items.
     */
    public static ActionSource fromEntity(Entity entity) {
        if (entity == null) return ActionSource.UNKNOWN;
        if (entity instanceof Mob) return ActionSource.MOB;
        // A stored attribution for this entity takes priority over anything derived from its
        // current state or owner.
        SiegeService.AttackAttribution cached = AttributionSnapshotService.attribution(entity,
                "world_mutation");
        if (cached != null) return fromAttack(cached);
        // A persistent flag lets a non-mob entity be treated as mob-caused.
        if (entity.getPersistentData().getBoolean("moveearth_mob_origin")) return ActionSource.MOB;
        ServerPlayer player = RealPlayers.real(entity);
        if (player != null) {
            AttributionSnapshotService.Snapshot snapshot = AttributionSnapshotService.capture(player);
            return new ActionSource(snapshot.actorId(), snapshot.nationId(),
                    ActionSource.Kind.ATTRIBUTED);
        }
        // Only projectiles and primed TNT expose an owner here; any other entity gets no owner,
        // and RealPlayers.real is then called with null.
        Entity owner = entity instanceof Projectile projectile ? projectile.getOwner()
                : entity instanceof PrimedTnt tnt ? tnt.getOwner() : null;
        if (owner instanceof Mob || entity instanceof Mob) return ActionSource.MOB;
        player = RealPlayers.real(owner);
        if (player != null) {
            AttributionSnapshotService.Snapshot snapshot = AttributionSnapshotService.capture(player);
            return new ActionSource(snapshot.actorId(), snapshot.nationId(),
                    ActionSource.Kind.ATTRIBUTED);
        }
        // These entity types count as natural unless the unknown-origin flag was set on them, in
        // which case they fall through and end as UNKNOWN.
        if (entity instanceof FallingBlockEntity || entity instanceof LightningBolt
                || entity instanceof ItemEntity) {
            if (!entity.getPersistentData().getBoolean("moveearth_unknown_origin"))
                return ActionSource.NATURAL;
        }
        // A moving contraption is attributed like a block at its current block position, so
        // territory or vehicle ownership of that spot decides.
        if (entity instanceof AbstractContraptionEntity
                && entity.level() instanceof ServerLevel level) return fromBlock(level,
                entity.blockPosition());
        return ActionSource.UNKNOWN;
    }

    public static ActionSource fromAttack(SiegeService.AttackAttribution attack) {
        return attack == null ? ActionSource.UNKNOWN
                : new ActionSource(attack.actorId(), attack.nationId(), ActionSource.Kind.ATTRIBUTED);
    }

    /**
     * Blocks that have a block entity, are registered in the minecraft namespace and are none of
     * the listed actuator-like types are NATURAL. For example, a vanilla chest is NATURAL, while a
     * dispenser, a modded block or any block without a block entity goes through the attribution
     * chain below.
     */
    public static ActionSource fromBlock(ServerLevel level, BlockPos pos) {
        BlockEntity sourceBlockEntity = level.getBlockEntity(pos);
        Block sourceBlock = level.getBlockState(pos).getBlock();
        ResourceLocation sourceBlockId = BuiltInRegistries.BLOCK.getKey(sourceBlock);
        if (sourceBlockEntity == null
                || sourceBlockId == null
                || !"minecraft".equals(sourceBlockId.getNamespace())
                || sourceBlock instanceof DispenserBlock
                || sourceBlock instanceof CrafterBlock
                || sourceBlock instanceof CommandBlock
                || sourceBlock instanceof StructureBlock
                || sourceBlock instanceof JigsawBlock
                || sourceBlock instanceof MovingPistonBlock) {
            // Chain order: recorded NBT, then the piston actuator owner, then the territory core's
            // nation, then the vehicle record's nation, then the Sable topology, then the
            // territory controlling nation. The first non-null result wins.
            ActionSource provenance = recorded(sourceBlockEntity);
            if (provenance != null) return provenance;
            // Pistons fall back to the owner recorded for the actuator.
            if (sourceBlock instanceof PistonBaseBlock) {
                provenance = ActuatorOwnershipSavedData.get(level.getServer())
                        .find(level.dimension().location(), pos);
                if (provenance != null) return provenance;
            }
            TerritorySavedData territories = TerritorySavedData.get(level.getServer());
            UUID nationId = territories.core(level.dimension().location(), pos)
                    .map(TerritorySavedData.CoreRecord::nationId).orElse(null);
            if (nationId == null) nationId = VehicleSavedData.get(level.getServer())
                    .at(level.dimension().location(), pos)
                    .map(VehicleSavedData.VehicleRecord::nationId).orElse(null);
            // The Sable lookup may be absent or fail at runtime; both runtime and linkage errors
            // are swallowed so the remaining fallback still runs.
            try {
                if (nationId == null)
                    nationId = SableVehicleTopology.owningNation(level, pos);
            } catch (RuntimeException | LinkageError ignored) {}
            if (nationId == null)
                nationId = territories.controllingNation(
                        level.getServer(), level.dimension().location(), pos).orElse(null);
            // Nation-only attributions carry a null actor.
            return nationId == null ? ActionSource.UNKNOWN
                    : new ActionSource(null, nationId, ActionSource.Kind.ATTRIBUTED);
        }
        return ActionSource.NATURAL;
    }

    /**
     * Returns null only when neither UUID was stored; otherwise either field may be null on its
     * own, e.g. a nation stamp without an actor.
     */
    public static ActionSource recorded(BlockEntity blockEntity) {
        if (blockEntity == null) return null;
        CompoundTag nbt = blockEntity.getPersistentData();
        if (!nbt.hasUUID("moveearth_action_actor") && !nbt.hasUUID("moveearth_action_nation")) return null;
        return new ActionSource(nbt.hasUUID("moveearth_action_actor") ? nbt.getUUID("moveearth_action_actor") : null,
                nbt.hasUUID("moveearth_action_nation") ? nbt.getUUID("moveearth_action_nation") : null,
                ActionSource.Kind.ATTRIBUTED);
    }

    /**
     * Stamps the current context's source into a server-side block entity's NBT so later lookups
     * through recorded() find it. An existing record is never overwritten, and unattributable
     * sources are not written.
     */
    public static void inherit(BlockEntity blockEntity) {
        if (blockEntity == null || !(blockEntity.getLevel() instanceof ServerLevel)
                || recorded(blockEntity) != null) return;
        ActionSource source = source(ActionContext.current());
        if (!source.attributable()) return;
        CompoundTag nbt = blockEntity.getPersistentData();
        if (source.actor() != null) nbt.putUUID("moveearth_action_actor", source.actor());
        if (source.nation() != null) nbt.putUUID("moveearth_action_nation", source.nation());
        // Marks the block entity dirty so the new persistent NBT is saved.
        blockEntity.setChanged();
    }

    /**
     * Returns either a resolved ActionSource, an entity taken from the stored damage source, or
     * the caller's origin unchanged. All of these are kinds that source() accepts.
     */
    public static Object captureExplosionOrigin(Explosion explosion, Object origin) {
        // Only for the explosion class named in the string: a charge recorded at the block
        // containing the explosion centre supplies the placer and nation.
        if (explosion instanceof ExplosionOrigin carrier
                && carrier.moveearth$level() instanceof ServerLevel level
                && "com.cbc_more_content.effects.BombExplosionHandler$TerrainShellExplosion"
                        .equals(explosion.getClass().getName())) {
            WarnauticsC4SavedData.Charge charge = WarnauticsC4SavedData.get(level)
                    .peek(BlockPos.containing(explosion.center()));
            if (charge != null) {
                return new ActionSource(charge.placerId(), charge.nationId(), ActionSource.Kind.ATTRIBUTED);
            }
        }
        DamageSource damageSource = explosion instanceof ExplosionOrigin carrier
                ? carrier.moveearth$damageSource()
                : null;
        // A stored damage source is consulted only when the explosion has no direct source entity.
        // Its direct entity is preferred over the causing entity.
        if (explosion.getDirectSourceEntity() == null && damageSource != null) {
            if (damageSource.getDirectEntity() != null) return damageSource.getDirectEntity();
            if (damageSource.getEntity() != null) return damageSource.getEntity();
        }
        return origin;
    }

    /**
     * A direct source entity wins over the carrier's stored origin; with neither, the result is
     * UNKNOWN.
     */
    public static Object explosionOrigin(Explosion explosion) {
        Entity direct = explosion.getDirectSourceEntity();
        if (direct != null) return direct;
        if (explosion instanceof ExplosionOrigin carrier && carrier.moveearth$origin() != null)
            return carrier.moveearth$origin();
        return ActionSource.UNKNOWN;
    }

    /**
     * A block entity on a non-server level matches none of the branches and yields UNKNOWN.
     */
    public static ActionSource source(Object origin) {
        if (origin instanceof ActionSource source) return source;
        if (origin instanceof Entity entity) return fromEntity(entity);
        if (origin instanceof BlockEntity blockEntity
                && blockEntity.getLevel() instanceof ServerLevel level) {
            ActionSource recorded = recorded(blockEntity);
            return recorded != null ? recorded : fromBlock(level, blockEntity.getBlockPos());
        }
        if (origin instanceof BlockOrigin blockOrigin)
            return fromBlock(blockOrigin.level(), blockOrigin.pos());
        return ActionSource.UNKNOWN;
    }

    public static Entity currentEntity() {
        return ActionContext.current() instanceof Entity entity ? entity : null;
    }

    /**
     * Resolves the explosion's origin, then its source, and returns whether that source is
     * allowed.
     */
    public static boolean allowsExplosion(Explosion explosion) {
        return source(explosionOrigin(explosion)).allowed();
    }

    /**
     * Looks at the direct entity first, then the causing entity, then the ambient context.
     */
    public static boolean allowsObjectDamage(DamageSource source, Entity target) {
        if (source.getDirectEntity() != null) return fromEntity(source.getDirectEntity()).allowed();
        if (source.getEntity() != null) return fromEntity(source.getEntity()).allowed();
        // The context is skipped when it is the target itself, so a target cannot attribute its
        // own damage.
        if (ActionContext.current() != null && ActionContext.current() != target) {
            return source(ActionContext.current()).allowed();
        }
        // Damage with no visible source: explosion and projectile damage remain subject to
        // protection; only vanilla damage types are allowed.
        if (source.is(DamageTypeTags.IS_EXPLOSION) || source.is(DamageTypeTags.IS_PROJECTILE))
            return false;
        // An unsourced, non-explosive, non-projectile damage type is allowed only if it is
        // registered in the minecraft namespace. For example, minecraft:fall passes, while a
        // modded or unregistered type is refused.
        Optional<ResourceKey<DamageType>> type = source.typeHolder().unwrapKey();
        return type.isPresent() && "minecraft".equals(type.get().location().getNamespace());
    }

    /**
     * With no ambient context the mutation is always allowed.
     */
    public static boolean allowsMutation(ServerLevel level, BlockPos pos, BlockState state) {
        Object current = ActionContext.current();
        // For example, a block entity swapping its own block for another state of the same block
        // passes here, but placing a different block at its own position goes through the source
        // check.
        if (current == null) return true;
        // A block entity may rewrite its own position with the same block; other blocks
        // still require ownership.
        if (current instanceof BlockEntity blockEntity
                && blockEntity.getBlockPos().equals(pos)
                && state != null && level.getBlockState(pos).is(state.getBlock()))
            return true;
        // Any other context, including a block entity acting on a neighbouring position, must
        // resolve to an allowed source.
        return source(current).allowed();
    }
}
