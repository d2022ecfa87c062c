/*
 * Turns gameplay events into hidden advancement criteria, using HiddenAdvancementPolicy for the
 * rules and a per-player compound tag for counters and the last founded nation. Most methods are
 * called from outside with the affected player, while deaths are handled here directly. The count
 * method increments and stores before returning, so a threshold is reached on the call that brings
 * the stored total up to it and fires again on every call after that. For short_reign to be
 * checked, nationFounded must run before nationDisbanded for the same nation.
 */
package com.daldanex.moveearth_addtional.s2.presence;

import com.daldanex.moveearth_addtional.advancement.ModCriteria;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.s2.territory.TerritorySavedData;

import java.time.ZonedDateTime;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Event adapters for milestones that do not imply an AFK interval or a daily quest objective. All
 * persistent counters live under the player's persisted data.
 */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class HiddenAdvancementService {
    private static final String NBT_ROOT = "MoveEarthHiddenAdvancements";
    private static final String MONOLOGUE = "Monologue";
    private static final String WIKI_OPENS = "WikiOpens";
    private static final String WRONG_TURN = "WrongTurnDeaths";
    private static final String CAPTURE_DAY = "CaptureDay";
    private static final String CAPTURE_COUNT = "CaptureCount";
    private static final String FOUNDED_NATION = "FoundedNation";
    private static final String FOUNDED_AT = "FoundedAt";

    private HiddenAdvancementService() {
    }

    public static void turnedAway(ServerPlayer player) {
        ModCriteria.trigger(player, "closed_door");
    }

    public static void loggedIn(ServerPlayer player) {
        // This uses the system default zone, but the policy converts it into the schedule zone, so
        // only the instant matters.
        ZonedDateTime now = ZonedDateTime.now();
        if (HiddenAdvancementPolicy.openingRush(now)) ModCriteria.trigger(player, "opening_rush");
        if (HiddenAdvancementPolicy.lastOrders(now)) ModCriteria.trigger(player, "last_orders");
    }

    public static void talkedToNobody(ServerPlayer sender) {
        if (count(sender, MONOLOGUE) >= HiddenAdvancementPolicy.MONOLOGUE_LINES) {
            ModCriteria.trigger(sender, "monologue");
        }
    }

    public static void wikiOpened(ServerPlayer player) {
        if (count(player, WIKI_OPENS) >= HiddenAdvancementPolicy.WIKI_OPENS) {
            ModCriteria.trigger(player, "wiki_regular");
        }
    }

    public static void nationFounded(ServerPlayer founder, UUID nationId) {
        CompoundTag data = data(founder);
        // This overwrites any earlier record, so only the most recently founded nation is tracked
        // for each player.
        data.putUUID(FOUNDED_NATION, nationId);
        data.putLong(FOUNDED_AT, System.currentTimeMillis());
    }

    public static void nationDisbanded(ServerPlayer actor, UUID nationId) {
        CompoundTag data = data(actor);
        // Only the recorded founder disbanding that same nation goes on, and anyone else returns
        // without touching the record.
        if (!data.hasUUID(FOUNDED_NATION) || !data.getUUID(FOUNDED_NATION).equals(nationId)) return;
        long foundedAt = data.getLong(FOUNDED_AT);
        // The record is cleared before the check, so it is used only once whether or not the reign
        // was short.
        data.remove(FOUNDED_NATION);
        data.remove(FOUNDED_AT);
        if (HiddenAdvancementPolicy.shortReign(foundedAt, System.currentTimeMillis())) {
            ModCriteria.trigger(actor, "short_reign");
        }
    }

    public static void imprisoned(ServerPlayer captive) {
        CompoundTag data = data(captive);
        long today = HiddenAdvancementPolicy.day(System.currentTimeMillis());
        // A missing day reads as 0 and never matches today, so the first capture counts 1. A
        // second capture on the same local day gives 2 and fires.
        int count = HiddenAdvancementPolicy.countToday(data.getLong(CAPTURE_DAY), data.getInt(CAPTURE_COUNT), today);
        data.putLong(CAPTURE_DAY, today);
        data.putInt(CAPTURE_COUNT, count);
        if (count >= HiddenAdvancementPolicy.INMATE_CAPTURES_PER_DAY) {
            ModCriteria.trigger(captive, "regular_inmate");
        }
    }

    public static void dose(ServerPlayer player, double dose) {
        if (dose >= HiddenAdvancementPolicy.GLOWING_DOSE) ModCriteria.trigger(player, "glowing");
    }

    public static void washedClean(ServerPlayer player, double peakDose) {
        if (peakDose >= HiddenAdvancementPolicy.FRESH_FROM_BATH_DOSE) ModCriteria.trigger(player, "fresh_from_bath");
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Deaths caused by another player are skipped, while a null source entity is not a Player
        // and goes on.
        if (event.getSource().getEntity() instanceof Player) return;
        TerritorySavedData territories = TerritorySavedData.get(player.server);
        var landNation = territories.controllingNation(player.server, player.level().dimension().location(), player.blockPosition());
        var ownNation = NationSavedData.get(player.server).nationIdFor(player.getUUID());
        if (!HiddenAdvancementPolicy.foreignLand(landNation.orElse(null), ownNation.orElse(null))) return;
        // count runs only after the land check, so only deaths on foreign land are counted, and
        // the fifth such death fires.
        if (count(player, WRONG_TURN) >= HiddenAdvancementPolicy.WRONG_TURN_DEATHS) {
            ModCriteria.trigger(player, "wrong_turn");
        }
    }

    private static int count(ServerPlayer player, String key) {
        CompoundTag data = data(player);
        // Missing keys read as 0, and negative stored values are raised to 0 before one is added.
        int next = Math.max(0, data.getInt(key)) + 1;
        data.putInt(key, next);
        return next;
    }

    /**
     * A missing or non-compound entry is replaced with an empty compound, which shares
     * PlayerPersisted with ReturnAfterBreakService.
     */
    private static CompoundTag data(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        if (!root.contains("PlayerPersisted", Tag.TAG_COMPOUND)) root.put("PlayerPersisted", new CompoundTag());
        CompoundTag persisted = root.getCompound("PlayerPersisted");
        if (!persisted.contains(NBT_ROOT, Tag.TAG_COMPOUND)) persisted.put(NBT_ROOT, new CompoundTag());
        return persisted.getCompound(NBT_ROOT);
    }
}
