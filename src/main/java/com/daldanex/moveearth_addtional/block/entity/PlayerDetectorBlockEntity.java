/*
 * Holds a detector's owner, name and upkeep schedule, saves them to NBT, and once a second on the
 * server charges upkeep and watches for intruders. place sets the owner and the first due time.
 * The tick settles ownership through DetectorOwnership, takes the upkeep from the owner's account
 * when due, and, after warm-up and while paid, warns watchers once for each intruder who enters
 * range. stopped and payToRestart serve the screen. Every time is read from ServerSchedule's
 * clock, so replacing that clock moves every deadline together.
 */
package com.daldanex.moveearth_addtional.block.entity;

import com.daldanex.moveearth_addtional.ServerSchedule;
import com.daldanex.moveearth_addtional.block.ModBlocks;
import com.daldanex.moveearth_addtional.detector.DetectorAccessPolicy;
import com.daldanex.moveearth_addtional.detector.DetectorNamePolicy;
import com.daldanex.moveearth_addtional.detector.DetectorOwnership;
import com.daldanex.moveearth_addtional.economy.EconomyLedgerSavedData;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * プレイヤー検知ブロックの所有者・名称・維持費の状態と、半径100m以内への侵入の監視。
 * 設置から20分の起動準備のあと、維持費が払われている間だけ検知する。規則は画面
 * (PlayerDetectorScreenLayout) が示すものと同じで、時刻はエポックミリ秒。
 */
public class PlayerDetectorBlockEntity extends BlockEntity {
    /**
     * Debited from DetectorOwnership.account(this) each cycle; the ledger's debit decides whether
     * the balance covers it.
     */
    private static final long UPKEEP_COST = 100L;
    private static final int UPKEEP_CYCLE_HOURS = 24;
    /**
     * 20 × 60 × 1000 = 1,200,000 ms after placedTime before any intruder can be reported.
     */
    public static final long WARMUP_MILLIS = 20L * 60L * 1_000L;
    /**
     * Compared squared against the distance from the block's center, 100 × 100 = 10,000, so a
     * player exactly 100 blocks away still counts.
     */
    public static final double RANGE = 100.0;

    private UUID ownerUUID;
    private UUID ownerNation;
    private String ownerName;
    /**
     * Starts as an empty string rather than null, so warn's blank check and the NBT write need no
     * null guard.
     */
    private String detectorName = "";
    private long placedTime;
    /**
     * The due time of the next upkeep; reaching it unpaid stops detection even while active is
     * still true.
     */
    private long nextPaymentTime;
    /**
     * Set false only by a failed payment in tick; place, payToRestart and loading set it again.
     */
    private boolean active;
    /** Intruders already reported, each once a visit; a restart forgets them and reports again. */
    private Set<UUID> intruders = Set.of();

    public PlayerDetectorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.PLAYER_DETECTOR_ENTITY.get(), pos, state);
    }

    public static long upkeepCost() {
        return UPKEEP_COST;
    }

    public static int upkeepCycleHours() {
        return UPKEEP_CYCLE_HOURS;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public UUID getOwnerNation() {
        return ownerNation;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getDetectorName() {
        return detectorName;
    }

    public boolean isActive() {
        return active;
    }

    public long getNextPaymentTime() {
        return nextPaymentTime;
    }

    public long getPlacedTime() {
        return placedTime;
    }

    /** The placer owns it, and so does the placer's nation; the first cycle is the placer's gift. */
    public void place(ServerPlayer placer) {
        ownerUUID = placer.getUUID();
        ownerName = placer.getScoreboardName();
        // An empty result means a placer without a nation: ownerNation stays null and only the
        // placer owns the detector.
        ownerNation = NationSavedData.get(placer.server).nationIdFor(ownerUUID).orElse(null);
        placedTime = ServerSchedule.clock().millis();
        // The first charge is one full cycle away: a detector placed at 12:00 is first charged at
        // 12:00 the next day.
        nextPaymentTime = placedTime + cycleMillis();
        active = true;
        setChanged();
    }

    /**
     * Clears every owner field but keeps the name, schedule and active flag; the next tick hands
     * the ownerless detector to DetectorOwnership.settle like any other.
     */
    public void release() {
        ownerUUID = null;
        ownerNation = null;
        ownerName = null;
        setChanged();
    }

    /** Kept, the personal owner stays on record beside the nation, which then pays the upkeep. */
    public void setOwnerNation(UUID nation, boolean clearOwnerPlayer) {
        ownerNation = nation;
        // True makes the nation the only owner.
        if (clearOwnerPlayer) {
            ownerUUID = null;
            ownerName = null;
        }
        setChanged();
    }

    public void setDetectorName(String name) {
        // Longer names are cut to the first MAX_LENGTH characters rather than refused, so names
        // from the screen and from saved data get the same cut.
        detectorName = name.length() <= DetectorNamePolicy.MAX_LENGTH ? name : name.substring(0, DetectorNamePolicy.MAX_LENGTH);
        setChanged();
    }

    /** Past its payment time a detector counts as stopped even before the tick takes the upkeep. */
    public boolean stopped() {
        // Example: paid until 12:00, it reports stopped from 12:00:00.000, up to a second before
        // the tick tries the debit.
        return !active || ServerSchedule.clock().millis() >= nextPaymentTime;
    }

    /** Pays a new cycle from the owner's account and runs again; false, and still stopped, when it cannot pay. */
    public boolean payToRestart(MinecraftServer server) {
        // A failed debit leaves active and nextPaymentTime exactly as they were.
        if (!pay(server)) return false;
        active = true;
        setChanged();
        return true;
    }

    private boolean pay(MinecraftServer server) {
        if (!EconomyLedgerSavedData.get(server).debit(DetectorOwnership.account(this), UPKEEP_COST)) return false;
        // The new cycle counts from now, not from the old due time, so a late restart still buys a
        // full 24 hours.
        nextPaymentTime = ServerSchedule.clock().millis() + cycleMillis();
        setChanged();
        return true;
    }

    private static long cycleMillis() {
        // 24 × 3,600,000 = 86,400,000 ms; the long literals keep the product from overflowing int.
        return UPKEEP_CYCLE_HOURS * 60L * 60L * 1_000L;
    }

    /**
     * Every detector runs on the same game ticks, those divisible by 20, which is once a second at
     * 20 ticks per second.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, PlayerDetectorBlockEntity detector) {
        // Once a second is enough for a daily upkeep and a 100 m watch.
        if (level instanceof ServerLevel serverLevel && level.getGameTime() % 20L == 0L) detector.tick(serverLevel);
    }

    private void tick(ServerLevel level) {
        MinecraftServer server = level.getServer();
        long now = ServerSchedule.clock().millis();
        // When settle refuses, the detector does nothing this second and forgets who was inside,
        // so anyone still in range is reported again once it resumes.
        if (!DetectorOwnership.settle(server, this)) {
            intruders = Set.of();
            return;
        }
        // The upkeep is taken when it falls due; an account that cannot pay stops the detector
        // until a manager pays from the screen.
        if (active && now >= nextPaymentTime && !pay(server)) {
            active = false;
            setChanged();
        }
        // Three gates: stopped, past the due time (still true right after a failed payment), and
        // in warm-up. On any of them the set is cleared, so a later start reports everyone
        // present.
        if (!active || now >= nextPaymentTime || now < placedTime + WARMUP_MILLIS) {
            intruders = Set.of();
            return;
        }
        NationSavedData nations = NationSavedData.get(server);
        BlockPos pos = getBlockPos();
        Set<UUID> inside = new HashSet<>();
        for (ServerPlayer player : level.players()) {
            // Only players in this level are checked, so other dimensions never trigger, and only
            // players whose relation is INTRUDER are kept.
            if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > RANGE * RANGE
                    || DetectorOwnership.relation(nations, this, player) != DetectorAccessPolicy.Relation.INTRUDER) {
                continue;
            }
            inside.add(player.getUUID());
            // Warns only on entry: a player in both last second's set and this one stays silent,
            // while one who left and came back is warned again.
            if (!intruders.contains(player.getUUID())) warn(server, player);
        }
        // Replacing the set rather than adding to it drops players who have left range.
        intruders = inside;
    }

    private void warn(MinecraftServer server, ServerPlayer intruder) {
        BlockPos pos = getBlockPos();
        // A blank name falls back to a fixed placeholder label; the message names the intruder and
        // gives the detector's block coordinates.
        Component message = MoveEarthMessage.warning("侵入警告: 検知ブロック「" + (detectorName.isBlank() ? "名称未設定" : detectorName)
                + "」の半径100m以内に " + intruder.getScoreboardName() + " が入りました（座標 "
                + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + "）");
        // Recipients come from DetectorOwnership.watchers, and every one gets the same message.
        for (ServerPlayer watcher : DetectorOwnership.watchers(server, this)) watcher.sendSystemMessage(message);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Null owner fields are left out of the tag, and loadAdditional reads a missing key back
        // as null.
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        if (ownerNation != null) tag.putUUID("OwnerNation", ownerNation);
        if (ownerName != null) tag.putString("OwnerName", ownerName);
        tag.putString("Name", detectorName);
        tag.putLong("PlacedTime", placedTime);
        tag.putLong("NextPaymentTime", nextPaymentTime);
        tag.putBoolean("Active", active);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        ownerNation = tag.hasUUID("OwnerNation") ? tag.getUUID("OwnerNation") : null;
        ownerName = tag.contains("OwnerName") ? tag.getString("OwnerName") : null;
        // Goes through setDetectorName, so an over-long saved name is cut the same way a new one
        // would be.
        setDetectorName(tag.getString("Name"));
        placedTime = tag.getLong("PlacedTime");
        nextPaymentTime = tag.getLong("NextPaymentTime");
        // A tag without these keys reads as 0 and false: placedTime 0 puts warm-up long past, and
        // nextPaymentTime 0 leaves the detector stopped.
        active = tag.getBoolean("Active");
    }
}
