/*
 * Cancels ranged and explosive harm to real players who are standing in their own nation's
 * territory while no siege combat is under way there. Harm reaches it through three paths:
 * blockDamage, which callers use for generic damage, the TACZ gun pre-hit event, and explosion
 * detonation, which drops protected players from the blast. Each path resolves an Origin from the
 * action source and an attribution snapshot, then asks block, which checks PvP matches, nation
 * membership, land control, PeaceTerritoryShieldPolicy and siege combat. A blocked online attacker
 * is warned at most once per 100 ticks, tracked in LAST_NOTICE, which is cleared on logout and on
 * server stop.
 */
package com.daldanex.moveearth_addtional.s2.combat;

import com.daldanex.moveearth_addtional.pvp.PvpMatchManager;
import com.daldanex.moveearth_addtional.s2.dispatch.AttributionSnapshotService;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.s2.provenance.ActionContext;
import com.daldanex.moveearth_addtional.s2.provenance.ActionSource;
import com.daldanex.moveearth_addtional.s2.provenance.WorldMutationGuard;
import com.daldanex.moveearth_addtional.s2.siege.SiegeSavedData;
import com.daldanex.moveearth_addtional.s2.siege.SiegeService;
import com.daldanex.moveearth_addtional.s2.territory.NationUpkeepService;
import com.daldanex.moveearth_addtional.s2.territory.TerritorySavedData;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@EventBusSubscriber(modid = "moveearth_addtional")
public final class PeaceTerritoryShieldService {
    private static final TagKey<DamageType> GUN_DAMAGE =
            TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("tacz", "bullets"));
    /**
     * Maps an attacker's UUID to the server tick of the last warning sent to that attacker.
     */
    private static final Map<UUID, Integer> LAST_NOTICE = new HashMap<>();

    private PeaceTerritoryShieldService() {
    }

    /**
     * The snapshot is null whenever the cause is not an entity.
     */
    private record Origin(ActionSource source, SiegeService.AttackAttribution snapshot) {
    }

    /**
     * The cause may be an entity, the current ActionContext, an explosion origin or null. An
     * attribution snapshot is requested only for entities, under the label "peace_shield".
     */
    private static Origin origin(Object cause) {
        ActionSource source = WorldMutationGuard.source(cause);
        SiegeService.AttackAttribution snapshot = cause instanceof Entity entity
                ? AttributionSnapshotService.attribution(entity, "peace_shield") : null;
        return new Origin(source, snapshot);
    }

    /**
     * Returns true when the damage should be cancelled. Non-positive amounts, and victims for
     * which RealPlayers.real gives null, are never blocked. A damage type without a registry key
     * yields an empty namespace and path, so only the tag and entity flags can make it ranged.
     */
    public static boolean blockDamage(ServerPlayer victim, DamageSource source, float amount) {
        if (amount <= 0.0F || RealPlayers.real(victim) == null) {
            return false;
        }
        ResourceLocation damageTypeId = source.typeHolder().unwrapKey().map(type -> type.location()).orElse(null);
        boolean ranged = PeaceTerritoryShieldPolicy.rangedType(
                source.is(DamageTypeTags.IS_PROJECTILE),
                source.is(DamageTypeTags.IS_EXPLOSION),
                source.getDirectEntity() instanceof Projectile,
                source.is(GUN_DAMAGE),
                damageTypeId == null ? "" : damageTypeId.getNamespace(),
                damageTypeId == null ? "" : damageTypeId.getPath());
        if (!ranged) {
            return false;
        }

        // The first origin of known kind wins: first the direct entity, such as a projectile, then
        // the causing entity. The ambient ActionContext is used only when neither entity exists.
        Origin direct = origin(source.getDirectEntity());
        if (direct.source().kind() != ActionSource.Kind.UNKNOWN) {
            return block(victim, direct);
        }
        Origin indirect = origin(source.getEntity());
        if (indirect.source().kind() != ActionSource.Kind.UNKNOWN) {
            return block(victim, indirect);
        }
        if (source.getDirectEntity() == null && source.getEntity() == null) {
            return block(victim, origin(ActionContext.current()));
        }
        // Entities were present but of unknown kind, so the decision uses a source resolved from
        // null.
        return block(victim, origin(null));
    }

    private static boolean block(ServerPlayer victim, Origin origin) {
        PvpMatchManager pvp = PvpMatchManager.INSTANCE;
        // Players in an active PvP match, or anywhere in the arena dimension, are never shielded.
        if (pvp.isActive(victim) || victim.level().dimension().equals(PvpMatchManager.ARENA)) {
            return false;
        }
        ActionSource source = origin.source();
        if (source.kind() == ActionSource.Kind.MOB || source.kind() == ActionSource.Kind.NATURAL) {
            return false;
        }
        // The attacker is null for sources without an actor and for actors who are offline. Such
        // attackers skip the PvP check and receive no warning.
        ServerPlayer attacker = source.actor() == null
                ? null : victim.server.getPlayerList().getPlayer(source.actor());
        if (attacker != null && pvp.isActive(attacker)) {
            return false;
        }
        NationSavedData nations = NationSavedData.get(victim.server);
        // A victim without a nation is never shielded.
        UUID homeNation = nations.nationIdFor(victim.getUUID()).orElse(null);
        if (homeNation == null) {
            return false;
        }
        TerritorySavedData territories = TerritorySavedData.get(victim.server);
        ResourceLocation dimension = victim.level().dimension().location();
        BlockPos position = victim.blockPosition();
        UUID landNation = territories.controllingNation(victim.server, dimension, position).orElse(null);
        if (!homeNation.equals(landNation)) {
            return false;
        }
        // A frozen snapshot that has both a contract id and a nation id wins. Otherwise the
        // actor's current nation is used, and for sources without an actor, the source's own
        // nation. For example, a shot fired under a frozen contract still counts for that nation
        // even after the shooter changes nation.
        UUID attackingNation = origin.snapshot() != null && origin.snapshot().frozen()
                && origin.snapshot().contractId() != null && origin.snapshot().nationId() != null
                ? origin.snapshot().nationId()
                : source.actor() != null ? nations.nationIdFor(source.actor()).orElse(null) : source.nation();
        // Ranged, mob, arena and siege are passed as constants because the earlier checks already
        // cover them and siege combat is tested next. What the call still decides is whether
        // victim and attacker differ and whether the nations differ.
        if (!PeaceTerritoryShieldPolicy.blocks(victim.getUUID(), homeNation, landNation, source.actor(),
                attackingNation, true, false, false, false)) {
            return false;
        }
        // Combat at this position lifts the peacetime shield. A core id that territories no longer
        // knows is given radius -1.
        boolean combat = SiegeSavedData.get(victim.server).combatAt(homeNation, dimension, position,
                coreId -> territories.coreById(coreId).map(core -> NationUpkeepService
                        .effectiveTerritoryRadius(victim.server, core.nationId(), core.radius()))
                        .orElse(-1));
        if (combat) {
            return false;
        }
        // The warning goes only to an online player attacker. The damage is blocked either way.
        if (attacker != null) {
            explain(attacker);
        }
        return true;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onGunHit(EntityHurtByGunEvent.Pre event) {
        if (!(event.getHurtEntity() instanceof ServerPlayer victim)) {
            return;
        }
        Object cause = event.getBullet() != null ? event.getBullet() : event.getAttacker();
        Origin origin = origin(cause);
        if (!origin.source().allowed() && event.getAttacker() != null) {
            origin = origin(event.getAttacker());
        }
        if (block(victim, origin)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel)) {
            return;
        }
        Origin origin = origin(WorldMutationGuard.explosionOrigin(event.getExplosion()));
        event.getAffectedEntities().removeIf(entity -> entity instanceof ServerPlayer player
                && RealPlayers.real(player) != null && block(player, origin));
    }

    private static void explain(ServerPlayer attacker) {
        int now = attacker.server.getTickCount();
        Integer previous = LAST_NOTICE.get(attacker.getUUID());
        // For example, with a previous warning at tick 1000, tick 1050 stays silent and tick 1100
        // sends again. A tick count below the stored value, as after the counter restarts, also
        // sends.
        if (previous != null && now >= previous && now - previous < 100) {
            return;
        }
        LAST_NOTICE.put(attacker.getUUID(), now);
        // A client language starting with "ja" chooses the Japanese fallback. The translation key
        // still takes precedence whenever the client has it.
        boolean ja = attacker.clientInformation().language().startsWith("ja");
        attacker.sendSystemMessage(MoveEarthMessage.warning(Component.translatableWithFallback(
                "message.moveearth_addtional.territory.peace_ranged_blocked",
                ja ? "平時の自国領土内にいる国民には、他国の人や無所属の人による射撃・砲撃・爆風ダメージが入りません。対象領域でSiegeが始まると、この保護は解除されます。"
                        : "Citizens in their own peaceful territory are protected from foreign ranged attacks and explosions. This protection ends in the area of an active siege.")));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the entry on logout keeps the map limited to online attackers.
        LAST_NOTICE.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onStop(ServerStoppedEvent event) {
        // The map is static, so it is cleared so that no stale ticks carry into a later server
        // start in the same process.
        LAST_NOTICE.clear();
    }
}
