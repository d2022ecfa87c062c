/*
 * Gives operators a /dispatchadmin command to inspect and repair dispatch contracts. list prints
 * every contract not in COMPLETED or CANCELLED state, showing a shortened id, the two nation
 * names, state, end reason and total escrow. retry and close take an id prefix that find()
 * resolves to a single contract before handing it to DispatchContractService for a settlement
 * retry or a close without settlement. Each subcommand returns 1 or 0, or the number of open
 * contracts for list.
 */
package com.daldanex.moveearth_addtional.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.s2.dispatch.DispatchContractSavedData;
import com.daldanex.moveearth_addtional.s2.dispatch.DispatchContractService;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "moveearth_addtional")
public final class DispatchAdminCommand {

    private DispatchAdminCommand() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // All three subcommands need gamemaster permission; retry and close take a single-word id
        // prefix.
        event.getDispatcher().register(Commands.literal("dispatchadmin")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("list").executes(ctx -> list(ctx.getSource())))
                .then(Commands.literal("retry")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(ctx -> retry(ctx.getSource(), StringArgumentType.getString(ctx, "id")))))
                .then(Commands.literal("close")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(ctx -> close(ctx.getSource(), StringArgumentType.getString(ctx, "id"))))));
    }

    private static int list(CommandSourceStack source) {
        var nations = NationSavedData.get(source.getServer());
        // A contract is open if its state is anything other than COMPLETED or CANCELLED.
        List<DispatchContractSavedData.Contract> open = DispatchContractSavedData.get(source.getServer()).all().stream()
                .filter(contract -> contract.state() != DispatchContractSavedData.State.COMPLETED
                        && contract.state() != DispatchContractSavedData.State.CANCELLED)
                .toList();
        source.sendSuccess(() -> Component.literal("§6=== 派遣契約（未完了 " + open.size() + "件） ==="), false);
        for (DispatchContractSavedData.Contract contract : open) {
            // Only the first 8 characters of the id are shown, which is enough to type back as the
            // prefix for retry or close; the end reason appears only when it is not blank, and the
            // amount is own escrow plus subsidy escrow.
            String line = "§b" + contract.id().toString().substring(0, 8) + " §f"
                    + name(nations, contract.employerNation()) + " → " + name(nations, contract.providerNation())
                    + " §7" + contract.state().name()
                    + (contract.endReason().isBlank() ? "" : " (" + contract.endReason() + ")")
                    + " / 預かり " + (contract.ownEscrow() + contract.subsidyEscrow()) + " TC";
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return open.size();
    }

    private static int retry(CommandSourceStack source, String prefix) {
        UUID id = find(source, prefix);
        if (id == null) return 0;
        // The service decides eligibility; on false the operator is pointed back to list to see
        // the end reason.
        boolean done = DispatchContractService.retrySettlement(source.getServer(), id);
        Moveearth_addtional.LOGGER.info("{} retried the settlement of dispatch contract {}: {}", source.getTextName(), id, done);
        if (done) {
            source.sendSuccess(() -> Component.literal("§a精算をやり直して完了しました。"), true);
        } else {
            source.sendFailure(Component.literal("§c精算できませんでした（要確認の契約だけが対象です。理由は /dispatchadmin list で確認）。"));
        }
        return done ? 1 : 0;
    }

    private static int close(CommandSourceStack source, String prefix) {
        UUID id = find(source, prefix);
        if (id == null) return 0;
        // On success no money moves, so the message tells the operator to settle the escrow by
        // hand.
        boolean done = DispatchContractService.forceClose(source.getServer(), id);
        Moveearth_addtional.LOGGER.info("{} closed dispatch contract {} without settlement: {}", source.getTextName(), id, done);
        if (done) {
            source.sendSuccess(() -> Component.literal("§a契約をお金を動かさずに終了しました。預かり分は手作業で精算してください。"), true);
        } else {
            source.sendFailure(Component.literal("§cこの契約は既に終わっています。"));
        }
        return done ? 1 : 0;
    }

    /**
     * Resolves a prefix to one contract id, or sends a failure and returns null.
     */
    private static UUID find(CommandSourceStack source, String prefix) {
        List<UUID> matches = DispatchContractSavedData.get(source.getServer()).all().stream()
                .map(DispatchContractSavedData.Contract::id)
                .filter(id -> id.toString().startsWith(prefix.toLowerCase()))
                .toList();
        // Both conditions are required: "ab" is rejected even if it matches exactly one id, and
        // "ab12" is rejected if it matches two. With no matches the failure says none was found;
        // otherwise it asks for a longer, unambiguous prefix.
        if (prefix.length() >= 4 && matches.size() == 1) return matches.getFirst();
        source.sendFailure(Component.literal(matches.isEmpty()
                ? "§c該当する契約がありません。"
                : "§c4文字以上で、1件に絞れるIDを指定してください（/dispatchadmin list で確認）。"));
        return null;
    }

    /**
     * A nation id that is not found shows as "?" instead of failing the listing.
     */
    private static String name(NationSavedData nations, UUID nation) {
        return nations.nation(nation).map(NationSavedData.Nation::name).orElse("?");
    }
}
