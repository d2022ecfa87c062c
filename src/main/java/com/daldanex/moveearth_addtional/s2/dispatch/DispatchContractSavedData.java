/*
 * Keeps every dispatch contract by id in the overworld's saved data and moves them to and from
 * NBT. Code in the dispatch package reads and replaces contracts through contract and put. A
 * contract's terms stay fixed, while ended builds a copy with a new state, reason and escrow
 * amounts. Other code sees only all, which returns a snapshot list.
 */
package com.daldanex.moveearth_addtional.s2.dispatch;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 派遣契約。雇う国(employer)が派遣する国(provider)に攻撃か防衛を頼み、報酬は預かり金(escrow)として
 * 契約が持つ。精算で派遣した国へ支払う
 */
public final class DispatchContractSavedData extends SavedData {
    /** ACTIVE and SETTLEMENT_CHECK are open; a contract ends COMPLETED or CANCELLED. */
    public enum State {ACTIVE, SETTLEMENT_CHECK, COMPLETED, CANCELLED}

    public enum Side {OFFENSE, DEFENSE}

    /**
     * ownEscrow is what the employer paid in, subsidyEscrow what was added to it; endReason is
     * never null ("" while nothing went wrong).
     */
    public record Contract(UUID id, State state, Side side, UUID employerNation, UUID providerNation,
                           String endReason, long ownEscrow, long subsidyEscrow) {
        /**
         * Keeps id, side and both nations and builds a new record, because records are immutable;
         * the new record only takes effect once put stores it.
         */
        Contract ended(State state, String endReason, long ownEscrow, long subsidyEscrow) {
            return new Contract(id, state, side, employerNation, providerNation, endReason, ownEscrow, subsidyEscrow);
        }
    }

    /**
     * Keyed by contract id; LinkedHashMap keeps first-insertion order, and both all and save
     * follow that order.
     */
    private final Map<UUID, Contract> contracts = new LinkedHashMap<>();

    /** A copy, so callers may change contracts while they loop. */
    public Collection<Contract> all() {
        return List.copyOf(contracts.values());
    }

    Contract contract(UUID id) {
        return contracts.get(id);
    }

    /**
     * Replacing a contract under an existing id keeps its place in the order; setDirty makes the
     * next world save write the change.
     */
    void put(Contract contract) {
        contracts.put(contract.id(), contract);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Contract contract : contracts.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", contract.id());
            entry.putString("State", contract.state().name());
            entry.putString("Side", contract.side().name());
            entry.putUUID("Employer", contract.employerNation());
            entry.putUUID("Provider", contract.providerNation());
            entry.putString("EndReason", contract.endReason());
            entry.putLong("OwnEscrow", contract.ownEscrow());
            entry.putLong("SubsidyEscrow", contract.subsidyEscrow());
            list.add(entry);
        }
        tag.put("Contracts", list);
        return tag;
    }

    public static DispatchContractSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        DispatchContractSavedData data = new DispatchContractSavedData();
        ListTag list = tag.getList("Contracts", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // Entries without all three ids are dropped; missing strings read as empty and missing
            // amounts as 0, so EndReason stays non-null.
            if (!entry.hasUUID("Id") || !entry.hasUUID("Employer") || !entry.hasUUID("Provider")) continue;
            // valueOf throws IllegalArgumentException for a State or Side string that names no
            // constant, including an empty one.
            data.contracts.put(entry.getUUID("Id"), new Contract(entry.getUUID("Id"),
                    State.valueOf(entry.getString("State")), Side.valueOf(entry.getString("Side")),
                    entry.getUUID("Employer"), entry.getUUID("Provider"), entry.getString("EndReason"),
                    entry.getLong("OwnEscrow"), entry.getLong("SubsidyEscrow")));
        }
        return data;
    }

    public static DispatchContractSavedData get(MinecraftServer server) {
        // Loaded once per server from the overworld's data storage under this name and created
        // empty when no file exists; all callers share that instance.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(DispatchContractSavedData::new, DispatchContractSavedData::load, null),
                "moveearth_dispatch_contracts");
    }
}
