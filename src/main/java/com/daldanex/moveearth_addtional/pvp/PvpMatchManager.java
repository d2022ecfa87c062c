/*
 * Runs at most one PvP match at a time, fought in the ARENA dimension, with players keyed by UUID.
 * A player joins, waits on the deploy screen until they pick a point or the auto-deploy countdown
 * runs out, and then fights. On death they return to the deploy screen after respawning, and
 * leaving, logging out or the end of the timer sends them home. tick runs every server tick: it
 * advances countdowns, damages deployed players outside the map bounds, and once a second scores
 * the zone and pushes team, HUD, zone, ally and deploy packets. All state lives in INSTANCE and is
 * touched from server-thread events and from packet work queued onto that thread.
 */
package com.daldanex.moveearth_addtional.pvp;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpAllyPositionsPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpDeployPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpEntryStatePacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpHudPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpKillcamPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpTacticalMapPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpTeamPacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_PvpZonePacket;
import com.daldanex.moveearth_addtional.network.s2c.pvp.S2C_SyncLoadoutsPacket;
import com.daldanex.moveearth_addtional.pvp.deploy.PvpDeployPolicy;
import com.daldanex.moveearth_addtional.pvp.deploy.PvpTacticalMap;
import com.daldanex.moveearth_addtional.pvp.deploy.PvpTacticalSavedData;
import com.daldanex.moveearth_addtional.pvp.deploy.PvpTacticalScanner;
import com.daldanex.moveearth_addtional.pvp.loadout.PvpLoadoutDefinition;
import com.daldanex.moveearth_addtional.pvp.loadout.PvpLoadoutSavedData;
import com.daldanex.moveearth_addtional.pvp.map.PvpMapDefinition;
import com.daldanex.moveearth_addtional.pvp.map.PvpMapGeometry;
import com.daldanex.moveearth_addtional.pvp.map.PvpMapSavedData;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** PvP の試合。参加中のプレイヤーは国の規則（休戦、領土の保護）の外にいる。 */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class PvpMatchManager {
    /**
     * The private constructor subscribes to PvpTacticalScanner, so creating INSTANCE also wires up
     * delivery of tactical maps.
     */
    public static final PvpMatchManager INSTANCE = new PvpMatchManager();
    /** The dimension PvP matches are fought in, apart from the nations' world. */
    public static final ResourceKey<Level> ARENA = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "pvp_arena"));
    /** How long a match lasts: ten minutes. */
    static final int MATCH_TICKS = 20 * 60 * 10;
    private static final UUID NOBODY = new UUID(0L, 0L);

    /** One player's part in the match; home is where the player came from and goes back to. */
    private static final class Entry {
        final PvpTeam team;
        final ResourceKey<Level> homeLevel;
        final Vec3 home;
        String loadoutId;
        /**
         * No point is chosen at first, so an automatic deploy falls back to the team's safest
         * point.
         */
        long chosenPoint = S2C_PvpDeployPacket.NO_POINT;
        /**
         * A new joiner starts on the deploy screen. first stays true until their first deploy, and
         * release uses it to decide whether to send them home.
         */
        boolean deploying = true;
        boolean first = true;
        /**
         * Set on death and cleared on respawn. While it is true, tick skips the entry and
         * requestDeploy is ignored.
         */
        boolean dead;
        /**
         * Counts up toward PvpDeployPolicy.AUTO_DEPLOY_TICKS while deploying, and is reset on each
         * deploy and respawn.
         */
        int deployTicks;
        /**
         * Ticks spent outside the bounds since the player was last inside, which drive the warning
         * and the damage.
         */
        int ticksOutside;
        /**
         * deathPos and killerPos stay null until a death, and then only X and Z go to the deploy
         * screen.
         */
        BlockPos deathPos;
        BlockPos killerPos;

        Entry(PvpTeam team, String loadoutId, ResourceKey<Level> homeLevel, Vec3 home) {
            this.team = team;
            this.loadoutId = loadoutId;
            this.homeLevel = homeLevel;
            this.home = home;
        }
    }

    private static final class Match {
        final PvpMapDefinition map;
        /**
         * Insertion order is join order, so team lists, ally lists and end messages follow the
         * order players joined.
         */
        final Map<UUID, Entry> players = new LinkedHashMap<>();
        /**
         * ticksLeft counts down to the end, while clock counts up and paces the once-a-second
         * work.
         */
        int ticksLeft = MATCH_TICKS;
        int red;
        int blue;
        int clock;

        Match(PvpMapDefinition map) {
            this.map = map;
        }
    }

    /**
     * Null while no match runs. join creates it, and end or a server stop clears it.
     */
    private Match match;

    private PvpMatchManager() {
        PvpTacticalScanner.INSTANCE.onFinished(this::tacticalMapBuilt);
    }

    public boolean isActive(ServerPlayer player) {
        return match != null && match.players.containsKey(player.getUUID());
    }

    /** The first join starts a match on the first playable map; a joiner goes to the smaller team (RED on a tie). */
    public void join(ServerPlayer player, String loadoutId) {
        if (isActive(player)) return;
        MinecraftServer server = player.server;
        if (match == null) {
            // The first playable map in PvpMapSavedData's order is used. A missing arena dimension
            // refuses the join the same way as having no map.
            PvpMapDefinition map = PvpMapSavedData.get(server).all().stream().filter(PvpMapDefinition::playable).findFirst().orElse(null);
            if (map == null || server.getLevel(ARENA) == null) {
                player.sendSystemMessage(MoveEarthMessage.error("遊べるPvPマップがありません。"));
                return;
            }
            match = new Match(map);
            Moveearth_addtional.LOGGER.info("PvP match started on map {}", map.id());
        }
        long redPlayers = match.players.values().stream().filter(entry -> entry.team == PvpTeam.RED).count();
        // Example: with 3 red and 2 blue, 5 - 3 = 2 is less than 3, so BLUE is picked. With 2 and
        // 2, 2 < 2 is false and RED is picked.
        PvpTeam team = match.players.size() - redPlayers < redPlayers ? PvpTeam.BLUE : PvpTeam.RED;
        // Home is the dimension and position at join time, before any teleport, so release can put
        // the player back there.
        Entry entry = new Entry(team, loadout(server, loadoutId), player.level().dimension(), player.position());
        match.players.put(player.getUUID(), entry);
        // Everyone, including the new player, receives the new rosters before the deploy screen
        // opens.
        sendTeams(server);
        openDeploy(player, entry);
        player.sendSystemMessage(MoveEarthMessage.info((team == PvpTeam.RED ? "赤" : "青") + "チームで参加しました。"));
    }

    public void leave(ServerPlayer player) {
        if (!isActive(player)) return;
        // remove returns the entry, so release still has the home after the player is gone from
        // the map. The match itself ends on the next tick if nobody remains.
        release(player, match.players.remove(player.getUUID()));
        player.sendSystemMessage(MoveEarthMessage.info("試合から離脱しました。"));
        sendTeams(player.server);
    }

    /** The deploy screen's choice; now deploys with it. */
    public void requestDeploy(ServerPlayer player, long pointId, String loadoutId, boolean now) {
        Entry entry = match == null ? null : match.players.get(player.getUUID());
        if (entry == null || !entry.deploying || entry.dead) return;
        entry.chosenPoint = pointId;
        // A loadout id that is not stored keeps the previous one. The point id is stored
        // unchecked, and deploy falls back if it matches no point.
        if (PvpLoadoutSavedData.get(player.server).all().stream().anyMatch(loadout -> loadout.id().equals(loadoutId))) {
            entry.loadoutId = loadoutId;
        }
        if (now) deploy(player, entry);
    }

    /** The chosen point when it is the team's and safe, else the team's safest point. */
    private void deploy(ServerPlayer player, Entry entry) {
        MinecraftServer server = player.server;
        // A chosen point is used only when PvpDeployPolicy.useChosen accepts it, given whether it
        // belongs to the player's team and whether an enemy is dangerously near. Otherwise the
        // team point whose nearest enemy is farthest wins. orElseThrow requires the map to have at
        // least one point for the player's team.
        PvpMapDefinition.DeployPoint chosen = match.map.points().stream()
                .filter(point -> point.id() == entry.chosenPoint).findFirst().orElse(null);
        PvpMapDefinition.DeployPoint point = chosen != null && PvpDeployPolicy.useChosen(chosen.team() == entry.team,
                PvpDeployPolicy.dangerous(nearestEnemySq(server, entry.team, chosen.pos()))) ? chosen
                : match.map.points().stream().filter(candidate -> candidate.team() == entry.team)
                        .max(Comparator.comparingDouble(candidate -> nearestEnemySq(server, entry.team, candidate.pos()))).orElseThrow();
        // The +0.5 centers the player on the block in X and Z. Y is the block's own height, and
        // the facing resets to 0.
        player.teleportTo(server.getLevel(ARENA), point.pos().getX() + 0.5, point.pos().getY(), point.pos().getZ() + 0.5, 0.0F, 0.0F);
        // Clearing deploying makes the player count as fighting for nearestEnemySq and for zone
        // scoring. With first false, release sends them home from then on.
        entry.deploying = false;
        entry.first = false;
        entry.deployTicks = 0;
        entry.ticksOutside = 0;
        PacketDistributor.sendToPlayer(player, S2C_PvpDeployPacket.closed());
        // The fallback is mentioned only when the player chose a real point that was replaced.
        // Having no choice shows the plain message.
        player.sendSystemMessage(MoveEarthMessage.info(chosen != null && chosen != point
                ? "選んだ地点は使えないため、" + point.name() + " に出撃しました。" : point.name() + " に出撃しました。"));
    }

    /** Squared distance from pos to the nearest deployed enemy in the arena. */
    private double nearestEnemySq(MinecraftServer server, PvpTeam team, BlockPos pos) {
        // With no enemy fighting, every candidate ties at Double.MAX_VALUE, and max keeps the
        // first team point in map order.
        double nearest = Double.MAX_VALUE;
        for (Map.Entry<UUID, Entry> other : match.players.entrySet()) {
            ServerPlayer enemy = server.getPlayerList().getPlayer(other.getKey());
            // Teammates and enemies who are not fighting are skipped. fighting also rejects an
            // offline enemy (null) before distanceToSqr is called.
            if (other.getValue().team == team || !fighting(enemy, other.getValue())) continue;
            // The distance is measured to the block's center and kept squared, avoiding a square
            // root.
            nearest = Math.min(nearest, enemy.distanceToSqr(Vec3.atCenterOf(pos)));
        }
        return nearest;
    }

    /** Deployed, alive and in the arena. */
    private static boolean fighting(ServerPlayer player, Entry entry) {
        return player != null && !entry.deploying && !entry.dead && player.level().dimension().equals(ARENA);
    }

    /** The deploy screen opens with what it shows: the loadouts, the tactical map, the HUD and the zone. */
    private void openDeploy(ServerPlayer player, Entry entry) {
        // The tactical map is sent only if one is already built for this map. Otherwise it arrives
        // later through tacticalMapBuilt.
        PacketDistributor.sendToPlayer(player, new S2C_SyncLoadoutsPacket(PvpLoadoutSavedData.get(player.server).all()));
        PvpTacticalSavedData.get(player.server).get(match.map.id())
                .ifPresent(map -> PacketDistributor.sendToPlayer(player, S2C_PvpTacticalMapPacket.of(map)));
        // The HUD, zone and deploy state go out together in one sendToPlayer call.
        PacketDistributor.sendToPlayer(player, hud(), zone(), deployState(player.server, entry));
    }

    private S2C_PvpDeployPacket deployState(MinecraftServer server, Entry entry) {
        List<S2C_PvpDeployPacket.Point> points = new ArrayList<>();
        for (PvpMapDefinition.DeployPoint point : match.map.points()) {
            // Only the player's own team's points are listed, each marked dangerous by the same
            // policy deploy uses.
            if (point.team() != entry.team) continue;
            points.add(new S2C_PvpDeployPacket.Point(point.id(), point.name(), point.pos().getX(), point.pos().getY(), point.pos().getZ(),
                    PvpDeployPolicy.dangerous(nearestEnemySq(server, entry.team, point.pos()))));
        }
        BlockPos death = entry.deathPos == null ? BlockPos.ZERO : entry.deathPos;
        BlockPos killer = entry.killerPos == null ? BlockPos.ZERO : entry.killerPos;
        // The countdown sent is AUTO_DEPLOY_TICKS minus the ticks already waited. The flags beside
        // the coordinates tell whether deathPos and killerPos exist, and only X and Z are sent.
        return new S2C_PvpDeployPacket(true, match.map.id(), match.map.displayName(), entry.first,
                PvpDeployPolicy.AUTO_DEPLOY_TICKS - entry.deployTicks, entry.team.ordinal(), points, entry.chosenPoint,
                entry.loadoutId, entry.deathPos != null, death.getX(), death.getZ(), entry.killerPos != null, killer.getX(), killer.getZ());
    }

    /**
     * Returns wanted if it is stored, otherwise the first stored loadout, or an empty string when
     * none are stored.
     */
    private static String loadout(MinecraftServer server, String wanted) {
        List<PvpLoadoutDefinition> loadouts = PvpLoadoutSavedData.get(server).all();
        return loadouts.stream().map(PvpLoadoutDefinition::id).filter(wanted::equals).findFirst()
                .orElse(loadouts.isEmpty() ? "" : loadouts.getFirst().id());
    }

    private S2C_PvpHudPacket hud() {
        return new S2C_PvpHudPacket(true, match.red, match.blue, match.ticksLeft);
    }

    private S2C_PvpZonePacket zone() {
        return match.map.hasZone() ? new S2C_PvpZonePacket(true, match.map.zoneMin(), match.map.zoneMax()) : S2C_PvpZonePacket.INACTIVE;
    }

    private void sendTeams(MinecraftServer server) {
        // leave calls this after removing a player. The match may still be running, or may be
        // about to end empty on the next tick.
        if (match == null) return;
        for (Map.Entry<UUID, Entry> each : match.players.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(each.getKey());
            if (player == null) continue;
            // Each list is rebuilt per receiver and includes the receiver, so the work grows with
            // the square of the player count.
            List<UUID> members = match.players.entrySet().stream().filter(other -> other.getValue().team == each.getValue().team)
                    .map(Map.Entry::getKey).toList();
            PacketDistributor.sendToPlayer(player, new S2C_PvpTeamPacket(true, each.getValue().team.ordinal(), members));
        }
    }

    /** The player's part ends: the screens and HUD close and a player who went to the arena goes home, even after a respawn outside it. */
    private void release(ServerPlayer player, Entry entry) {
        // The close packets go first, so the client's screens and HUD close whether or not a
        // teleport follows.
        PacketDistributor.sendToPlayer(player, S2C_PvpDeployPacket.closed(), S2C_PvpHudPacket.INACTIVE, S2C_PvpZonePacket.INACTIVE,
                new S2C_PvpTeamPacket(false, 0, List.of()));
        ServerLevel homeLevel = player.server.getLevel(entry.homeLevel);
        // Teleports if the player is in the arena now, or if they ever deployed (first false),
        // which covers a respawn outside the arena. A joiner who never deployed and is elsewhere
        // stays put, and a missing home level skips the teleport.
        if ((player.level().dimension().equals(ARENA) || !entry.first) && homeLevel != null) {
            player.teleportTo(homeLevel, entry.home.x, entry.home.y, entry.home.z, 0.0F, 0.0F);
        }
    }

    private void tick(MinecraftServer server) {
        // The scanner advances every tick, even when no match is running.
        PvpTacticalScanner.INSTANCE.tick(server);
        if (match == null) return;
        match.clock++;
        PvpMapGeometry.Box box = match.map.bounds();
        // Iterating a copy keeps the loop intact if match.players changes during it.
        for (Map.Entry<UUID, Entry> each : List.copyOf(match.players.entrySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(each.getKey());
            Entry entry = each.getValue();
            // Offline and dead players are frozen, so neither their countdown nor their
            // out-of-bounds time advances.
            if (player == null || entry.dead) continue;
            if (entry.deploying) {
                // A player who never chooses is deployed on the tick deployTicks reaches
                // AUTO_DEPLOY_TICKS, at their chosen point or the team's safest.
                if (++entry.deployTicks >= PvpDeployPolicy.AUTO_DEPLOY_TICKS) deploy(player, entry);
                continue;
            }
            // Only X and Z are checked against the bounds, so height is free. Being inside resets
            // the counter.
            if (player.level().dimension().equals(ARENA) && box.contains(player.getX(), player.getZ())) {
                entry.ticksOutside = 0;
                continue;
            }
            // Whether this tick deals damage is up to PvpDeployPolicy, based on how long the
            // player has been out. The damage source has no entity, so a death here counts as
            // having no killer in onDeath.
            if (PvpDeployPolicy.outOfBoundsDamage(entry.ticksOutside)) {
                player.hurt(new DamageSource(DamageTypes.holder(DamageTypes.OUTSIDE_BORDER), null, null), PvpDeployPolicy.OUT_OF_BOUNDS_DAMAGE);
            }
            // ticksOutside is read before it is incremented, so the warning shows at once and then
            // every 20 ticks, at 0, 20, 40 and so on.
            if (entry.ticksOutside % 20 == 0) {
                player.displayClientMessage(Component.literal("§c戦闘エリアに戻ってください（あと"
                        + PvpDeployPolicy.outOfBoundsSecondsLeft(entry.ticksOutside) + "秒）"), true);
            }
            entry.ticksOutside++;
        }
        // clock is incremented first, so everySecond runs on the 20th, 40th and later ticks of the
        // match.
        if (match.clock % 20 == 0) everySecond(server);
        // The match ends when the timer runs out or when no entries remain.
        if (--match.ticksLeft <= 0 || match.players.isEmpty()) end(server);
    }

    /** Each second: the zone's point, then to each player the team, HUD and zone, allies' positions and the deploy screen's danger. */
    private void everySecond(MinecraftServer server) {
        if (match.map.hasZone()) {
            BlockPos min = match.map.zoneMin();
            BlockPos max = match.map.zoneMax();
            List<PvpTeam> present = match.players.entrySet().stream().filter(each -> {
                ServerPlayer player = server.getPlayerList().getPlayer(each.getKey());
                // The max block itself is included. Example: with min X 10 and max X 12, X from
                // 10.0 up to, but not including, 13.0 counts.
                return fighting(player, each.getValue()) && player.getX() >= min.getX() && player.getX() < max.getX() + 1
                        && player.getY() >= min.getY() && player.getY() < max.getY() + 1 && player.getZ() >= min.getZ() && player.getZ() < max.getZ() + 1;
            }).map(each -> each.getValue().team).distinct().toList();
            // A point is scored only when exactly one team is present. A contested or empty zone
            // scores nothing, and each second is worth one point.
            if (present.size() == 1) {
                if (present.getFirst() == PvpTeam.RED) match.red++;
                else match.blue++;
            }
        }
        // Team lists are resent every second, not only when they change.
        sendTeams(server);
        for (Map.Entry<UUID, Entry> each : match.players.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(each.getKey());
            if (player == null) continue;
            PacketDistributor.sendToPlayer(player, hud(), zone());
            // The deploy screen's map shows the allies, so a deploying player gets them too.
            if (each.getValue().deploying && !each.getValue().dead) {
                PacketDistributor.sendToPlayer(player, deployState(server, each.getValue()));
            }
            List<S2C_PvpAllyPositionsPacket.Ally> allies = new ArrayList<>();
            for (Map.Entry<UUID, Entry> other : match.players.entrySet()) {
                ServerPlayer ally = server.getPlayerList().getPlayer(other.getKey());
                if (ally == null || ally == player || other.getValue().team != each.getValue().team || other.getValue().deploying
                        || !ally.level().dimension().equals(ARENA)) continue;
                // Each ally's X and Z are floored to block coordinates and sent with its yaw,
                // without Y.
                allies.add(new S2C_PvpAllyPositionsPacket.Ally(ally.getScoreboardName(), (int) Math.floor(ally.getX()),
                        (int) Math.floor(ally.getZ()), ally.getYRot()));
            }
            // Sent every second, even when the list is empty.
            PacketDistributor.sendToPlayer(player, new S2C_PvpAllyPositionsPacket(allies));
        }
    }

    private void end(MinecraftServer server) {
        // match is cleared before anyone is released, so isActive is false for these players
        // during their teleports.
        Match ended = match;
        match = null;
        // Example: red 12 and blue 8 reads as a red win, and equal scores read as a draw.
        String result = "試合終了: 赤 " + ended.red + " - " + ended.blue + " 青（"
                + (ended.red == ended.blue ? "引き分け" : (ended.red > ended.blue ? "赤" : "青") + "チームの勝利") + "）";
        Moveearth_addtional.LOGGER.info("PvP match on map {} ended: red {}, blue {}", ended.map.id(), ended.red, ended.blue);
        for (Map.Entry<UUID, Entry> each : ended.players.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(each.getKey());
            // Only online players are released and told the result.
            if (player == null) continue;
            release(player, each.getValue());
            player.sendSystemMessage(MoveEarthMessage.info(result));
        }
    }

    /** A built tactical map goes to the players of a match on its map, and may make PvP hosted. */
    private void tacticalMapBuilt(MinecraftServer server, PvpTacticalMap map) {
        // hosting is recomputed from the saved maps and sent to every online player, not only to
        // those in the match.
        boolean hosting = PvpMapSavedData.get(server).all().stream().anyMatch(PvpMapDefinition::playable);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, new S2C_PvpEntryStatePacket(hosting));
            // isActive comes first, so match is known to be non-null when its map id is compared.
            if (isActive(player) && match.map.id().equals(map.mapId())) {
                PacketDistributor.sendToPlayer(player, S2C_PvpTacticalMapPacket.of(map));
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        INSTANCE.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Every login receives the current hosting state, computed the same way
            // tacticalMapBuilt computes it.
            PacketDistributor.sendToPlayer(player, new S2C_PvpEntryStatePacket(
                    PvpMapSavedData.get(player.server).all().stream().anyMatch(PvpMapDefinition::playable)));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out counts as leaving: the entry is removed and release runs for the player.
        if (event.getEntity() instanceof ServerPlayer player) INSTANCE.leave(player);
    }

    /** A deployed player's death: the killcam toward the killer, if one in the match killed. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !INSTANCE.isActive(player)) return;
        // isActive guarantees an entry exists here.
        Entry entry = INSTANCE.match.players.get(player.getUUID());
        // A second death event in the same life is ignored.
        if (entry.dead) return;
        entry.dead = true;
        // Dead before deploying: no killcam, and the countdown waits for the respawn to restart it.
        if (entry.deploying) return;
        entry.deathPos = player.blockPosition();
        // Only a killer who is also in the match counts. Any other source leaves killerPos null
        // and aims the camera from the victim's own eyes.
        ServerPlayer killer = event.getSource().getEntity() instanceof ServerPlayer attacker && INSTANCE.isActive(attacker) ? attacker : null;
        entry.killerPos = killer == null ? null : killer.blockPosition();
        Vec3 eye = killer == null ? player.getEyePosition() : killer.getEyePosition();
        PacketDistributor.sendToPlayer(player, new S2C_PvpKillcamPacket(killer != null, killer == null ? NOBODY : killer.getUUID(),
                eye.x, eye.y, eye.z));
    }

    /** After respawning, a fallen player gets the redeploy screen. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !INSTANCE.isActive(player)) return;
        Entry entry = INSTANCE.match.players.get(player.getUUID());
        // A respawn with no recorded death changes nothing.
        if (!entry.dead) return;
        entry.dead = false;
        // The countdown restarts from zero, and the deploy screen is sent again with the new death
        // and killer positions.
        entry.deploying = true;
        entry.deployTicks = 0;
        INSTANCE.openDeploy(player, entry);
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // The match is dropped without releasing or messaging anyone, and scanner state is
        // cleared, so nothing carries into a later server run in the same process.
        INSTANCE.match = null;
        PvpTacticalScanner.INSTANCE.clear();
    }
}
