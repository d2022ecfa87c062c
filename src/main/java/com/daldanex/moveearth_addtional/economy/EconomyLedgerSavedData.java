/*
 * Keeps one server-wide economy ledger in the overworld's data storage. It holds account balances
 * keyed by kind and id, event awards keyed by booking id, and job tax held per nation until it is
 * flushed. Every method that changes these maps calls setDirty so the storage writes the change on
 * its next save. save turns the three maps into NBT lists, and load rebuilds them while skipping
 * entries that lack their required UUIDs.
 */
package com.daldanex.moveearth_addtional.economy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 口座残高(TC)、/event claim で受け取るイベント配布の予約、国へまだ納めていない国税の積立
 */
public final class EconomyLedgerSavedData extends SavedData {
    /** イベント配布は予約から7日以内に受け取る */
    public static final long EVENT_CLAIM_MILLIS = 7L * 24L * 60L * 60L * 1000L;

    /**
     * Record equality covers both kind and id, so a nation and a player that share a UUID still
     * keep separate balances in the map.
     */
    public record Account(Kind kind, UUID id) {
        public enum Kind {NATION, PLAYER}

        public static Account nation(UUID nation) {
            return new Account(Kind.NATION, nation);
        }

        public static Account player(UUID player) {
            return new Account(Kind.PLAYER, player);
        }
    }

    /** A booked event award, waiting for its player to claim it before expiresAt. */
    public record EventAward(UUID id, UUID player, long money, List<ItemStack> items, long expiresAt) {}

    /**
     * An account with no entry reads as 0 through balance; debiting down to exactly 0 keeps the
     * entry, holding 0.
     */
    private final Map<Account, Long> balances = new HashMap<>();
    /**
     * LinkedHashMap keeps booking order, so save writes awards in the order they were booked and
     * load restores that order.
     */
    private final Map<UUID, EventAward> awards = new LinkedHashMap<>();
    /**
     * Tax waits here per nation UUID until flushJobTax adds it to that nation's account.
     */
    private final Map<UUID, Long> pendingJobTax = new HashMap<>();

    public long balance(Account account) {
        return balances.getOrDefault(account, 0L);
    }

    public void credit(Account account, long amount) {
        // merge adds to the existing balance or starts a new entry at amount; crediting 50 to an
        // account holding 120 leaves 170.
        balances.merge(account, amount, Long::sum);
        setDirty();
    }

    /** 残高が足りなければ何もせず false。口座をマイナスにしないため */
    public boolean debit(Account account, long amount) {
        // With 100 held, a debit of 100 succeeds and leaves 0, while a debit of 101 fails and
        // changes nothing.
        if (balance(account) < amount) return false;
        balances.put(account, balance(account) - amount);
        setDirty();
        return true;
    }

    /** 予約IDが既にあれば何もせず false。同じ予約を二度配らないため */
    public boolean awardEvent(UUID bookingId, UUID player, long money, List<ItemStack> items, long nowMillis) {
        if (awards.containsKey(bookingId)) return false;
        // The item list is copied into an unmodifiable list and the expiry is fixed at booking: an
        // award booked at time T expires at T plus 604,800,000 ms.
        awards.put(bookingId, new EventAward(bookingId, player, money, List.copyOf(items), nowMillis + EVENT_CLAIM_MILLIS));
        setDirty();
        return true;
    }

    /**
     * 積み立てた国税を各国の口座へ入れる。もう無い国の分は入れる先が無いので捨てる
     */
    public void flushJobTax(Predicate<UUID> nationExists) {
        // Returning early when nothing is pending avoids marking the data dirty for no change.
        if (pendingJobTax.isEmpty()) return;
        pendingJobTax.forEach((nation, amount) -> {
            if (nationExists.test(nation)) balances.merge(Account.nation(nation), amount, Long::sum);
        });
        // The map is cleared after forEach has finished, not inside it, so it is never changed
        // while being iterated.
        pendingJobTax.clear();
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag accounts = new ListTag();
        balances.forEach((account, balance) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Kind", account.kind().name());
            entry.putUUID("Id", account.id());
            entry.putLong("Balance", balance);
            accounts.add(entry);
        });
        tag.put("Accounts", accounts);
        ListTag awardList = new ListTag();
        for (EventAward award : awards.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", award.id());
            entry.putUUID("Player", award.player());
            entry.putLong("Money", award.money());
            entry.putLong("ExpiresAt", award.expiresAt());
            ListTag items = new ListTag();
            for (ItemStack stack : award.items()) {
                CompoundTag item = new CompoundTag();
                // Only each stack's registry id and count are written, so any other data on a
                // stack is not kept.
                item.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                item.putInt("count", stack.getCount());
                items.add(item);
            }
            entry.put("Items", items);
            awardList.add(entry);
        }
        tag.put("EventAwards", awardList);
        ListTag taxes = new ListTag();
        pendingJobTax.forEach((nation, amount) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Nation", nation);
            entry.putLong("Amount", amount);
            taxes.add(entry);
        });
        tag.put("PendingJobTax", taxes);
        return tag;
    }

    public static EconomyLedgerSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        EconomyLedgerSavedData data = new EconomyLedgerSavedData();
        ListTag accounts = tag.getList("Accounts", Tag.TAG_COMPOUND);
        for (int i = 0; i < accounts.size(); i++) {
            CompoundTag entry = accounts.getCompound(i);
            if (entry.hasUUID("Id")) {
                // Any Kind string other than NATION, including a missing one, loads as a PLAYER
                // account.
                Account.Kind kind = "NATION".equals(entry.getString("Kind")) ? Account.Kind.NATION : Account.Kind.PLAYER;
                data.balances.put(new Account(kind, entry.getUUID("Id")), entry.getLong("Balance"));
            }
        }
        ListTag awardList = tag.getList("EventAwards", Tag.TAG_COMPOUND);
        for (int i = 0; i < awardList.size(); i++) {
            CompoundTag entry = awardList.getCompound(i);
            // An award missing its id or its player is skipped, because it cannot be rebuilt
            // without either.
            if (!entry.hasUUID("Id") || !entry.hasUUID("Player")) continue;
            List<ItemStack> items = new ArrayList<>();
            ListTag itemList = entry.getList("Items", Tag.TAG_COMPOUND);
            for (int j = 0; j < itemList.size(); j++) {
                // An item whose mod is gone reads as air and is dropped.
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(
                        ResourceLocation.parse(itemList.getCompound(j).getString("id"))), itemList.getCompound(j).getInt("count"));
                if (!stack.isEmpty()) items.add(stack);
            }
            data.awards.put(entry.getUUID("Id"), new EventAward(entry.getUUID("Id"), entry.getUUID("Player"),
                    entry.getLong("Money"), List.copyOf(items), entry.getLong("ExpiresAt")));
        }
        ListTag taxes = tag.getList("PendingJobTax", Tag.TAG_COMPOUND);
        for (int i = 0; i < taxes.size(); i++) {
            CompoundTag entry = taxes.getCompound(i);
            if (entry.hasUUID("Nation")) data.pendingJobTax.put(entry.getUUID("Nation"), entry.getLong("Amount"));
        }
        return data;
    }

    public static EconomyLedgerSavedData get(MinecraftServer server) {
        // Always stored in the overworld's data storage, so every dimension shares one ledger.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(EconomyLedgerSavedData::new, EconomyLedgerSavedData::load, null),
                "moveearth_economy_ledger");
    }
}
