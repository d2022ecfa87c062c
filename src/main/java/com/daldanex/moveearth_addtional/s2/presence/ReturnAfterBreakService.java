/*
 * Keeps a last-seen wall-clock time in each player's PlayerPersisted tag and, at login, fires
 * returned_after_break when the previous value is at least two days old. The value is written at
 * login, at logout and every five minutes of a player's ticks, so a missed logout leaves a value
 * at most about one refresh interval old. Players with no stored value fall back to their nation
 * membership record.
 */
package com.daldanex.moveearth_addtional.s2.presence;

import com.daldanex.moveearth_addtional.advancement.ModCriteria;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Tracks when a player was last online so a return after a long break can be recognised. */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class ReturnAfterBreakService {
    private static final String NBT_LAST_SEEN = "MoveEarthLastSeenMillis";
    /**
     * 6000 ticks, which is five minutes at 20 ticks per second.
     */
    private static final int REFRESH_TICKS = 20 * 60 * 5;

    private ReturnAfterBreakService() {
    }

    /**
     * Highest priority makes this read and overwrite the last-seen value before lower-priority
     * login listeners run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        long now = System.currentTimeMillis();
        CompoundTag data = persisted(player);
        // Without a stored long, this falls back to the nation member record, or 0.
        long lastSeen = data.contains(NBT_LAST_SEEN, Tag.TAG_LONG) ? data.getLong(NBT_LAST_SEEN) : nationLastSeen(player);
        // The comparison comes before the write below, because writing first would make the gap
        // zero. For example, a last-seen time three days ago gives 72h against 48h and fires, one
        // day does not, and a lastSeen of 0 never fires.
        if (ReturnAfterBreakPolicy.returned(lastSeen, now)) ModCriteria.trigger(player, "returned_after_break");
        data.putLong(NBT_LAST_SEEN, now);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            persisted(player).putLong(NBT_LAST_SEEN, System.currentTimeMillis());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // This uses the player's own tick count, so refreshes are timed for each player rather
        // than aligned to the server tick.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % REFRESH_TICKS != 0) return;
        persisted(player).putLong(NBT_LAST_SEEN, System.currentTimeMillis());
    }

    private static long nationLastSeen(ServerPlayer player) {
        NationSavedData nations = NationSavedData.get(player.server);
        // A missing member entry maps to an empty Optional, so having no nation and having no
        // record both give 0.
        return nations.nationFor(player.getUUID())
                .map(nation -> nation.members().get(player.getUUID()))
                .map(NationSavedData.Member::lastSeenAt)
                .orElse(0L);
    }

    private static CompoundTag persisted(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        if (!root.contains("PlayerPersisted", Tag.TAG_COMPOUND)) {
            root.put("PlayerPersisted", new CompoundTag());
        }
        // Returns PlayerPersisted itself, so NBT_LAST_SEEN sits next to HiddenAdvancementService's
        // sub-compound.
        return root.getCompound("PlayerPersisted");
    }
}
