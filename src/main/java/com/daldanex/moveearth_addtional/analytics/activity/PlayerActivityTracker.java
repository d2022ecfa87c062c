/*
 * Keeps, per online player, the clock time of their last own action, read through INSTANCE for
 * idle checks. Event handlers stamp the time on login, block use, break, place and chat. Each
 * server tick compares the player's position and view angles with the previous tick's snapshot and
 * stamps on any change. Both maps are keyed by UUID and cleared on logout, so an offline player
 * reads 0.
 */
package com.daldanex.moveearth_addtional.analytics.activity;

import com.daldanex.moveearth_addtional.ServerSchedule;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * プレイヤー自身の操作（ログイン、移動や視点の回転、ブロックの使用・破壊・設置、チャット）の最後の時刻。
 * 放置の判定に使う。押されたり流されたりした移動も移動として数える。ログアウトで忘れる。
 */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class PlayerActivityTracker {
    /**
     * The single instance whose maps all the static handlers below share.
     */
    public static final PlayerActivityTracker INSTANCE = new PlayerActivityTracker();

    /**
     * Position plus yaw and pitch, so turning the view without moving also counts as activity.
     */
    private record Position(double x, double y, double z, float yRot, float xRot) {}

    /**
     * Written by the event handlers; the concurrent map lets other threads read it while ticks
     * write.
     */
    private final Map<UUID, Long> lastActive = new ConcurrentHashMap<>();
    /**
     * The previous tick's snapshot per player, seeded at login and replaced every tick.
     */
    private final Map<UUID, Position> lastPosition = new ConcurrentHashMap<>();

    private PlayerActivityTracker() {
    }

    /** Epoch milliseconds of the player's last activity; 0 when none is known. */
    public long getLastActiveTimeMs(UUID player) {
        // After logout the entry is removed, so 0 cannot be told apart from a player who never
        // acted.
        return lastActive.getOrDefault(player, 0L);
    }

    private void stamp(Entity entity) {
        // Non-server entities are ignored, so the client's copy of an event never stamps; the time
        // comes from ServerSchedule's clock, so replacing that clock moves every stamp.
        if (entity instanceof ServerPlayer player) lastActive.put(player.getUUID(), ServerSchedule.clock().millis());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        INSTANCE.stamp(event.getEntity());
        // Seeding lets the first tick compare against the login position; without it, that tick
        // would only store a snapshot.
        INSTANCE.lastPosition.put(event.getEntity().getUUID(), position(event.getEntity()));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Both maps forget the player, so a rejoin starts from a fresh login stamp.
        INSTANCE.lastActive.remove(event.getEntity().getUUID());
        INSTANCE.lastPosition.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The server's players only: on an integrated server the client's copies tick in this JVM too.
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        Position now = position(event.getEntity());
        // put stores the new snapshot and returns the old one in one step.
        Position before = INSTANCE.lastPosition.put(event.getEntity().getUUID(), now);
        // Record equality compares all five numbers exactly, so even a tiny drift or knockback
        // stamps, while a null snapshot never stamps.
        if (before != null && !before.equals(now)) INSTANCE.stamp(event.getEntity());
    }

    @SubscribeEvent
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        INSTANCE.stamp(event.getEntity());
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        INSTANCE.stamp(event.getPlayer());
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        INSTANCE.stamp(event.getEntity());
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        INSTANCE.stamp(event.getPlayer());
    }

    /**
     * Read from the entity at the moment of the call; position is doubles and the angles are
     * floats.
     */
    private static Position position(Entity entity) {
        return new Position(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
    }
}
