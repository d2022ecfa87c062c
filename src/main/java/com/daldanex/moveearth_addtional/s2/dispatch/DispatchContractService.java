/*
 * Ends dispatch contracts on request. retrySettlement pays out a contract waiting in
 * SETTLEMENT_CHECK and marks it COMPLETED with zero escrow. forceClose cancels any open contract
 * and leaves its escrow amounts recorded. Both return false when the id is unknown or the
 * contract's state does not allow the step.
 */
package com.daldanex.moveearth_addtional.s2.dispatch;

import com.daldanex.moveearth_addtional.economy.EconomyLedgerSavedData;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * 派遣契約の精算と終了。預かり金は精算で派遣した国の口座へ移り、強制終了では動かない
 */
public final class DispatchContractService {
    private DispatchContractService() {
    }

    /** 精算の確認待ちの契約だけを精算し直す。預かり金を派遣した国へ払って完了にする */
    public static boolean retrySettlement(MinecraftServer server, UUID contractId) {
        DispatchContractSavedData contracts = DispatchContractSavedData.get(server);
        DispatchContractSavedData.Contract contract = contracts.contract(contractId);
        if (contract == null || contract.state() != DispatchContractSavedData.State.SETTLEMENT_CHECK) return false;
        // Credits the provider nation with both escrows together: for example, 300 own plus 200
        // subsidy pays 500. The credit runs before the put, so the contract shows COMPLETED only
        // after the money has moved.
        EconomyLedgerSavedData.get(server).credit(EconomyLedgerSavedData.Account.nation(contract.providerNation()),
                contract.ownEscrow() + contract.subsidyEscrow());
        // The escrow is paid out, so the completed contract holds none.
        contracts.put(contract.ended(DispatchContractSavedData.State.COMPLETED, "", 0L, 0L));
        return true;
    }

    /** 終わっていない契約を、お金を動かさずに中止にする。預かり金は記録に残り手作業で精算する */
    public static boolean forceClose(MinecraftServer server, UUID contractId) {
        DispatchContractSavedData contracts = DispatchContractSavedData.get(server);
        DispatchContractSavedData.Contract contract = contracts.contract(contractId);
        if (contract == null || contract.state() == DispatchContractSavedData.State.COMPLETED
                || contract.state() == DispatchContractSavedData.State.CANCELLED) {
            return false;
        }
        contracts.put(contract.ended(DispatchContractSavedData.State.CANCELLED, "管理者が終了",
                contract.ownEscrow(), contract.subsidyEscrow()));
        return true;
    }
}
