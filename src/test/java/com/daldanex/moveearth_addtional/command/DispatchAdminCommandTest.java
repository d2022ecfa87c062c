/*
 * Tests /dispatchadmin on a world seeded before start with two bare nations and three contracts
 * between them: one waiting for a settlement check, one active and one completed. Commands run
 * from the console and their chat lines are compared. The provider nation's ledger balance shows
 * whether escrow was paid out. A player without operator rights can use neither this command nor
 * compensate.
 */
package com.daldanex.moveearth_addtional.command;

import static com.daldanex.moveearth_addtional.ServerFixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.daldanex.moveearth_addtional.ServerFixture;
import com.daldanex.moveearth_addtional.economy.EconomyLedgerSavedData;
import com.daldanex.moveearth_addtional.s2.dispatch.DispatchContractSavedData;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /dispatchadmin on a world that holds two nations and their contracts. */
class DispatchAdminCommandTest {
    /**
     * The contract ids start with distinct hex prefixes so commands can name a contract by prefix.
     * REVIEW and ACTIVE share "aaaa", which makes that four-letter prefix ambiguous.
     */
    private static final UUID EMPLOYER = UUID.fromString("11111111-0000-0000-0000-000000000001");
    private static final UUID PROVIDER = UUID.fromString("22222222-0000-0000-0000-000000000002");
    private static final UUID REVIEW = UUID.fromString("aaaa1111-0000-0000-0000-000000000001");
    private static final UUID ACTIVE = UUID.fromString("aaaa2222-0000-0000-0000-000000000002");
    private static final UUID DONE = UUID.fromString("bbbb3333-0000-0000-0000-000000000003");

    @TempDir
    Path world;
    private MinecraftServer server;
    private CommandSourceStack console;

    /**
     * Every contract has the east nation as employer and the west nation as provider. Escrow is
     * 300 plus 200, shown as 500 in listings and paid as 500 on settlement.
     */
    private static CompoundTag contract(UUID id, String state, String reason) {
        CompoundTag entry = new CompoundTag();
        entry.putUUID("Id", id);
        entry.putString("State", state);
        entry.putString("Side", "OFFENSE");
        entry.putUUID("Employer", EMPLOYER);
        entry.putUUID("Provider", PROVIDER);
        entry.putString("EndReason", reason);
        entry.putLong("OwnEscrow", 300);
        entry.putLong("SubsidyEscrow", 200);
        return entry;
    }

    @BeforeEach
    void prepareWorld() {
        CompoundTag nations = new CompoundTag();
        ListTag nationList = new ListTag();
        // Each nation is written with only an id, a name and a random owner; no roles or members.
        for (Map.Entry<UUID, String> nation : Map.of(EMPLOYER, "東国", PROVIDER, "西国").entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", nation.getKey());
            entry.putString("Name", nation.getValue());
            entry.putUUID("Owner", UUID.randomUUID());
            nationList.add(entry);
        }
        nations.put("Nations", nationList);
        ServerFixture.writeData(world, "moveearth_nations", nations);
        CompoundTag contracts = new CompoundTag();
        ListTag list = new ListTag();
        list.add(contract(REVIEW, "SETTLEMENT_CHECK", "provider offline"));
        list.add(contract(ACTIVE, "ACTIVE", ""));
        list.add(contract(DONE, "COMPLETED", ""));
        contracts.put("Contracts", list);
        ServerFixture.writeData(world, "moveearth_dispatch_contracts", contracts);
        server = ServerFixture.start(world);
        console = server.createCommandSourceStack();
    }

    private long providerBalance() {
        return EconomyLedgerSavedData.get(server).balance(EconomyLedgerSavedData.Account.nation(PROVIDER));
    }

    @Test
    void listShowsOnlyOpenContracts() {
        // COMPLETED is left out, so two contracts remain. Each line shows the first eight hex
        // digits of the id, then employer → provider names, then the state with any end reason in
        // brackets, then the summed escrow.
        assertEquals(List.of("§6=== 派遣契約（未完了 2件） ===",
                        "§baaaa1111 §f東国 → 西国 §7SETTLEMENT_CHECK (provider offline) / 預かり 500 TC",
                        "§baaaa2222 §f東国 → 西国 §7ACTIVE / 預かり 500 TC"),
                run(console, "dispatchadmin list"));
    }

    @Test
    void retrySettlesOnlyAContractWaitingForACheckAndPaysItsEscrow() {
        // Retrying an ACTIVE contract is refused and moves no money.
        assertEquals(List.of("§c精算できませんでした（要確認の契約だけが対象です。理由は /dispatchadmin list で確認）。"),
                run(console, "dispatchadmin retry aaaa2222"));
        assertEquals(0, providerBalance());
        // Upper-case AAAA1111 still matches aaaa1111, so prefix matching ignores case. The
        // provider then holds 300 + 200 = 500.
        assertEquals(List.of("§a精算をやり直して完了しました。"), run(console, "dispatchadmin retry AAAA1111"));
        assertEquals(500, providerBalance());
        // Paid once: the completed contract is no longer open.
        run(console, "dispatchadmin retry aaaa1111");
        assertEquals(500, providerBalance());
        // The payment survives the restart and is not made a second time.
        server = ServerFixture.restart(server, world);
        assertEquals(500, providerBalance());
    }

    @Test
    void closeEndsWithoutMovingMoneyAndRefusesAnEndedContract() {
        // close sets the state to CANCELLED and leaves both escrows where they were, 300 + 200 =
        // 500. The message tells the operator to settle them by hand.
        assertEquals(List.of("§a契約をお金を動かさずに終了しました。預かり分は手作業で精算してください。"),
                run(console, "dispatchadmin close aaaa2222"));
        assertEquals(0, providerBalance());
        DispatchContractSavedData.Contract closed = DispatchContractSavedData.get(server).all().stream()
                .filter(c -> c.id().equals(ACTIVE)).findFirst().orElseThrow();
        assertEquals(DispatchContractSavedData.State.CANCELLED, closed.state());
        assertEquals(500, closed.ownEscrow() + closed.subsidyEscrow());
        // A COMPLETED contract counts as ended, so closing it is refused.
        assertEquals(List.of("§cこの契約は既に終わっています。"), run(console, "dispatchadmin close bbbb3333"));
    }

    @Test
    void theIdPrefixMustBeLongAndNameOneContract() {
        String refusal = "§c4文字以上で、1件に絞れるIDを指定してください（/dispatchadmin list で確認）。";
        // "bbb" has three letters, below the four required. "aaaa" is long enough but matches both
        // aaaa1111 and aaaa2222. "cccc" matches nothing and gets its own message.
        assertEquals(List.of(refusal), run(console, "dispatchadmin close bbb"));
        assertEquals(List.of(refusal), run(console, "dispatchadmin close aaaa"));
        assertEquals(List.of("§c該当する契約がありません。"), run(console, "dispatchadmin close cccc"));
        // None of the refused close commands changed any contract.
        assertTrue(DispatchContractSavedData.get(server).all().stream()
                .noneMatch(c -> c.state() == DispatchContractSavedData.State.CANCELLED));
    }

    @Test
    void aPlayerWhoIsNoOperatorIsRefused() {
        // Bob joins as a plain player, and both admin commands answer him as if they were unknown.
        CommandSourceStack player = server.getPlayerList().join("Bob").createCommandSourceStack();
        assertEquals(List.of("Unknown or incomplete command"), run(player, "dispatchadmin list"));
        assertEquals(List.of("Unknown or incomplete command"), run(player, "compensate Bob"));
    }
}
