/*
 * Provides the operator-only /vehicleadmin command, which inspects and repairs the link between a
 * Sable physics body and its vehicle record, deletes vehicle records, and reads or hands back
 * saved cargo snapshots. Body-based subcommands (info, heal, relink) start from the structure the
 * player is looking at, found through lookedAt and requireBody. ID-based subcommands resolve a
 * short ID prefix that must be at least four characters and match exactly one vehicle. Cargo
 * subcommands read snapshot lists from VehicleCargoBackup. The newest snapshot sits at index 0,
 * and a user-facing generation number is mapped to a list index through VehicleCargoPolicy.index.
 */
package com.daldanex.moveearth_addtional.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.ServerSchedule;
import com.daldanex.moveearth_addtional.compat.vehicle.SableVehicleTopology;
import com.daldanex.moveearth_addtional.compat.vehicle.VehicleIntegrityService;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.s2.vehicle.VehicleCargoBackup;
import com.daldanex.moveearth_addtional.s2.vehicle.VehicleCargoPolicy;
import com.daldanex.moveearth_addtional.s2.vehicle.VehicleLootSavedData;
import com.daldanex.moveearth_addtional.s2.vehicle.VehicleSavedData;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** /vehicleadmin（OP2）：車両レコードの状況確認・修復・付け直し・消去と、積み荷記録の確認・返却。 */
@EventBusSubscriber(modid = "moveearth_addtional")
public final class VehicleAdminCommand {

    /**
     * Formats snapshot times as month/day hour:minute, with no year, in the server's schedule
     * zone, so list, show and give all print times the same way.
     */
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("MM/dd HH:mm").withZone(ServerSchedule.ZONE);

    private VehicleAdminCommand() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The permission check on the root node covers every subcommand. The nation argument is
        // greedy, so names with spaces work. The gen argument is bounded to 1..KEPT_SNAPSHOTS and
        // defaults to 1, the latest snapshot. Cargo list, cargo show and remove work from the
        // console, while info, heal, relink and give call getPlayerOrException and fail for
        // non-player sources.
        event.getDispatcher().register(Commands.literal("vehicleadmin")
                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("cargo")
                        .then(Commands.literal("list")
                                .executes(ctx -> list(ctx.getSource(), ""))
                                .then(Commands.argument("nation", StringArgumentType.greedyString())
                                        .executes(ctx -> list(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "nation")))))
                        .then(Commands.literal("show")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(ctx -> show(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"), 1))
                                        .then(Commands.argument("gen", IntegerArgumentType.integer(1, VehicleCargoPolicy.KEPT_SNAPSHOTS))
                                                .executes(ctx -> show(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        IntegerArgumentType.getInteger(ctx, "gen"))))))
                        .then(Commands.literal("give")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(ctx -> give(ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "id"), 1))
                                        .then(Commands.argument("gen", IntegerArgumentType.integer(1, VehicleCargoPolicy.KEPT_SNAPSHOTS))
                                                .executes(ctx -> give(ctx.getSource().getPlayerOrException(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        IntegerArgumentType.getInteger(ctx, "gen")))))))
                .then(Commands.literal("info").executes(ctx -> info(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("heal").executes(ctx -> heal(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("relink")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(ctx -> relink(ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "id")))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(ctx -> remove(ctx.getSource(), StringArgumentType.getString(ctx, "id"))))));
    }

    /** プレイヤーが見ているブロックを含む構造物。 */
    private static ServerSubLevel lookedAt(ServerPlayer player) {
        // Ray-picks up to 16 blocks ahead without hitting fluids. A miss, a hit that is not a
        // block, a block outside any sub-level, or a removed sub-level all yield null.
        HitResult hit = player.pick(16, 1, false);
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() == HitResult.Type.MISS) return null;
        return Sable.HELPER.getContaining(player.serverLevel(), blockHit.getBlockPos())
                instanceof ServerSubLevel body && !body.isRemoved() ? body : null;
    }

    /**
     * Wraps lookedAt and tells the player why nothing happened, so callers only need to return 0
     * on null.
     */
    private static ServerSubLevel requireBody(ServerPlayer player) {
        ServerSubLevel body = lookedAt(player);
        if (body == null) {
            player.sendSystemMessage(Component.literal("§c構造物（Sableの物理ボディ）を見て実行してください。"));
        }
        return body;
    }

    /**
     * Shows the first eight hex digits of a UUID, the same prefix length used in list rows, so the
     * output can be pasted back as an ID argument. A null UUID prints as "none".
     */
    private static String shortId(UUID id) {
        return id == null ? "なし" : id.toString().substring(0, 8);
    }

    /**
     * A nation ID that no longer resolves in NationSavedData is shown as a dissolved nation with
     * its short ID, instead of being hidden.
     */
    private static String nationName(MinecraftServer server, UUID nation) {
        if (nation == null) return "なし";
        return NationSavedData.get(server).nation(nation)
                .map(NationSavedData.Nation::name).orElse("消滅した国 " + shortId(nation));
    }

    /**
     * Prints three views that can disagree: the nation owning the body versus the nation stamped
     * on it, the vehicle ID bound to the body and whether that record still exists, and the
     * vehicle that actually governs the body. That last one is found from the body's plot center
     * block, not from the binding.
     */
    private static int info(ServerPlayer player) {
        ServerSubLevel body = requireBody(player);
        if (body == null) return 0;
        ServerLevel level = player.serverLevel();
        VehicleSavedData vehicles = VehicleSavedData.get(player.server);
        UUID bound = SableVehicleTopology.boundVehicleId(body);
        // A body with no binding skips the lookup. A binding whose record is gone leaves record
        // null and is flagged as having no record.
        VehicleSavedData.VehicleRecord record = bound == null ? null : vehicles.vehicle(bound).orElse(null);
        SableVehicleTopology.VehicleContext governing = SableVehicleTopology
                .at(level, body.getPlot().getCenterBlock()).orElse(null);

        player.sendSystemMessage(Component.literal("§6=== 構造物 " + shortId(body.getUniqueId()) + " ==="));
        player.sendSystemMessage(Component.literal("§7所有国: §f"
                + nationName(player.server, SableVehicleTopology.owningNation(level, body))
                + " §7(刻印: " + nationName(player.server, SableVehicleTopology.taggedNation(body)) + ")"));
        player.sendSystemMessage(Component.literal("§7紐付いた車両: §f" + shortId(bound)
                + (bound == null ? "" : record == null ? " §c(記録なし)" : " §a(記録あり)")));
        if (record != null) {
            player.sendSystemMessage(Component.literal("§7  コア位置 " + record.corePos().toShortString()
                    + " / コアの構造物 " + shortId(record.subLevelId())
                    + " / HP " + record.health() + "/" + record.maximumHealth()));
        }
        player.sendSystemMessage(Component.literal("§7この構造物を守っている車両: §f"
                + (governing == null ? "なし（コアのある構造物とつながっていない）"
                : shortId(governing.vehicle().id()) + " (" + nationName(player.server, governing.vehicle().nationId())
                + "、つながった構造物 " + governing.connectedBodies().size() + "個)")));
        return 1;
    }

    /**
     * Delegates all repair work to VehicleIntegrityService.heal and only reports its counts. The
     * return value is 1 even when nothing changed, because the command itself still succeeded.
     */
    private static int heal(ServerPlayer player) {
        ServerSubLevel body = requireBody(player);
        if (body == null) return 0;
        VehicleIntegrityService.Report report =
                VehicleIntegrityService.heal(player.serverLevel(), body);
        player.sendSystemMessage(Component.literal(report.changed()
                ? "§a修復しました: 記録の付け直し " + report.relinked() + "件 / 幽霊記録の削除 "
                + report.ghosts() + "件 / コア記録の復元 " + report.restored() + "件"
                + (report.stamped() ? " / 所有国を刻印" : "")
                : "§7直すものは見つかりませんでした。"));
        return 1;
    }

    /** 短縮IDを、4文字以上で1台に絞れる場合に限り車両IDへ展開する（失敗時はメッセージを出してnull）。 */
    private static UUID vehicleByPrefix(CommandSourceStack source, String prefix) {
        // Matches against all stored vehicle records, not cargo backups, so remove and relink can
        // target only vehicles that still have a record.
        VehicleSavedData vehicles = VehicleSavedData.get(source.getServer());
        List<UUID> matches = vehicles.all().stream()
                .map(VehicleSavedData.VehicleRecord::id)
                .filter(id -> id.toString().startsWith(prefix.toLowerCase()))
                .toList();
        // The match list is built before the length check. This means a short prefix with no
        // matches reports "no record", while a short prefix with exactly one match still fails
        // with the four-character message. For example, "ab12" matching two vehicles fails as
        // ambiguous.
        if (prefix.length() < 4 || matches.size() != 1) {
            source.sendFailure(Component.literal(matches.isEmpty()
                    ? "§c該当する車両の記録がありません。"
                    : "§c4文字以上で、1台に絞れるIDを指定してください（/vehicleadmin info で確認）。"));
            return null;
        }
        return matches.getFirst();
    }

    /** 見ている構造物を、指定した車両に紐付け直す。 */
    private static int relink(ServerPlayer player, String prefix) {
        ServerSubLevel body = requireBody(player);
        if (body == null) return 0;
        UUID vehicleId = vehicleByPrefix(player.createCommandSourceStack(), prefix);
        if (vehicleId == null) return 0;
        ServerLevel level = player.serverLevel();
        SableVehicleTopology.bind(level, body, vehicleId);
        // 修復で車両のコア記録もこの構造物へ移す
        VehicleIntegrityService.Report report = VehicleIntegrityService.heal(level, body);
        Moveearth_addtional.LOGGER.info("{} relinked body {} to vehicle {}",
                player.getGameProfile().getName(), body.getUniqueId(), vehicleId);
        player.sendSystemMessage(Component.literal("§a構造物 " + shortId(body.getUniqueId())
                + " を車両 " + shortId(vehicleId) + " に紐付けました"
                + (report.relinked() > 0 ? "（コア記録も移しました）" : "") + "。"));
        return 1;
    }

    /**
     * Fetches the record before removing it, so the log line can still print what was deleted. The
     * vehicle's loot entry in VehicleLootSavedData is revoked as well.
     */
    private static int remove(CommandSourceStack source, String prefix) {
        UUID vehicleId = vehicleByPrefix(source, prefix);
        if (vehicleId == null) return 0;
        VehicleSavedData vehicles = VehicleSavedData.get(source.getServer());
        VehicleSavedData.VehicleRecord record = vehicles.vehicle(vehicleId).orElse(null);
        vehicles.remove(vehicleId);
        VehicleLootSavedData.get(source.getServer()).revoke(vehicleId);
        Moveearth_addtional.LOGGER.info("{} removed the record of vehicle {} ({})",
                source.getTextName(), vehicleId, record);
        source.sendSuccess(() -> Component.literal("§a車両 " + shortId(vehicleId)
                + " の記録を削除しました。"), true);
        return 1;
    }

    /**
     * Builds one row per vehicle that has at least one cargo snapshot. Filtering and display use
     * only the newest snapshot at index 0. The filter is a case-insensitive substring match on its
     * NationName, and a blank filter keeps every vehicle.
     */
    private static int list(CommandSourceStack source, String nationFilter) {
        List<Row> rows = new ArrayList<>();
        for (UUID vehicleId : VehicleCargoBackup.recorded(source.getServer())) {
            ListTag snapshots = VehicleCargoBackup.snapshots(source.getServer(), vehicleId);
            if (snapshots.isEmpty()) continue;
            CompoundTag latest = snapshots.getCompound(0);
            if (!nationFilter.isBlank()
                    && !latest.getString("NationName").toLowerCase()
                            .contains(nationFilter.toLowerCase())) {
                continue;
            }
            rows.add(new Row(vehicleId, latest, snapshots.size()));
        }
        // Sorts newest first by the latest snapshot's Time in epoch milliseconds. The command
        // result is the number of rows shown.
        rows.sort(Comparator.comparingLong((Row row) -> row.latest().getLong("Time")).reversed());
        source.sendSuccess(() -> Component.literal(
                "§6=== 車両の積み荷記録 (" + rows.size() + "台) ==="), false);
        for (Row row : rows) {
            String line = "§b" + row.id().toString().substring(0, 8) + " §f"
                    + row.latest().getString("NationName") + " §7最新 "
                    + TIME.format(Instant.ofEpochMilli(row.latest().getLong("Time")))
                    + " / 収納" + row.latest().getList("Containers", Tag.TAG_COMPOUND).size() + "個 / アイテム"
                    + itemCount(row.latest()) + "個 / 記録" + row.count() + "件";
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return rows.size();
    }

    /**
     * Totals items by their displayed name, so different stacks of the same item merge into one
     * line. Lines are sorted by count, largest first, and cut at 40, with a trailing line counting
     * the hidden kinds. The LinkedHashMap keeps first-seen order for equal counts, because the
     * stream sort is stable.
     */
    private static int show(CommandSourceStack source, String idPrefix, int generation) {
        CompoundTag snapshot = snapshot(source, idPrefix, generation);
        if (snapshot == null) return 0;
        Map<String, Integer> totals = new LinkedHashMap<>();
        for (ItemStack stack : stacks(source, snapshot)) {
            totals.merge(stack.getHoverName().getString(), stack.getCount(), Integer::sum);
        }
        source.sendSuccess(() -> Component.literal("§6=== " + snapshot.getString("NationName")
                + " の車両 " + TIME.format(Instant.ofEpochMilli(snapshot.getLong("Time")))
                + " (" + reason(snapshot) + ") ==="), false);
        totals.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .limit(40)
                .forEach(entry -> source.sendSuccess(
                        () -> Component.literal("  §f" + entry.getKey() + " §7×" + entry.getValue()), false));
        if (totals.size() > 40) {
            source.sendSuccess(() -> Component.literal("  §7…ほか" + (totals.size() - 40) + "種類"), false);
        }
        return totals.size();
    }

    /**
     * スナップショットの中身をシュルカーボックスに詰めて渡す。シュルカーボックス自体は
     * 入れ子にせず、そのまま渡す。
     */
    private static int give(ServerPlayer player, String idPrefix, int generation) {
        CommandSourceStack source = player.createCommandSourceStack();
        CompoundTag snapshot = snapshot(source, idPrefix, generation);
        if (snapshot == null) return 0;
        List<ItemStack> boxable = new ArrayList<>();
        List<ItemStack> loose = new ArrayList<>();
        for (ItemStack stack : stacks(source, snapshot)) {
            boolean shulker = Block.byItem(stack.getItem()) instanceof ShulkerBoxBlock;
            (shulker ? loose : boxable).add(stack);
        }
        int boxes = VehicleCargoPolicy.boxes(boxable.size());
        String label = snapshot.getString("NationName") + " "
                + TIME.format(Instant.ofEpochMilli(snapshot.getLong("Time")));
        for (int box = 0; box < boxes; box++) {
            List<ItemStack> contents = boxable.subList(
                    box * VehicleCargoPolicy.BOX_SLOTS,
                    Math.min(boxable.size(), (box + 1) * VehicleCargoPolicy.BOX_SLOTS));
            ItemStack shulker = new ItemStack(Items.SHULKER_BOX);
            shulker.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(contents));
            shulker.set(DataComponents.CUSTOM_NAME,
                    Component.literal("補填 " + label + " (" + (box + 1) + "/" + boxes + ")"));
            hand(player, shulker);
        }
        loose.forEach(stack -> hand(player, stack));
        Moveearth_addtional.LOGGER.info("{} took the cargo of vehicle {} ({} at {}) to hand back: {} box(es), {} loose",
                player.getGameProfile().getName(), idPrefix, snapshot.getString("NationName"),
                TIME.format(Instant.ofEpochMilli(snapshot.getLong("Time"))), boxes, loose.size());
        player.sendSystemMessage(Component.literal("§a積み荷をシュルカーボックス"
                + boxes + "個" + (loose.isEmpty() ? "" : "と" + loose.size() + "個") + "で受け取りました。"));
        return boxes;
    }

    private static void hand(ServerPlayer player, ItemStack stack) {
        // Inventory.add places what it can, and any part left unplaced is dropped at the player's
        // position, so nothing is lost when the inventory is full.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    /** IDプレフィックスと世代からスナップショットを引く（失敗時はメッセージを出してnull）。 */
    private static CompoundTag snapshot(CommandSourceStack source, String idPrefix, int generation) {
        // Uses the same four-character, single-match rule as vehicleByPrefix, but searches the IDs
        // held in cargo backups instead of vehicle records.
        List<UUID> matches = VehicleCargoBackup.recorded(source.getServer()).stream()
                .filter(id -> id.toString().startsWith(idPrefix.toLowerCase()))
                .toList();
        if (idPrefix.length() < 4 || matches.size() != 1) {
            source.sendFailure(Component.literal(matches.isEmpty()
                    ? "§c該当する車両の記録がありません。"
                    : "§c4文字以上で、1台に絞れるIDを指定してください（/vehicleadmin cargo list で確認）。"));
            return null;
        }
        ListTag snapshots = VehicleCargoBackup.snapshots(source.getServer(), matches.getFirst());
        // A negative index means the requested generation is older than the snapshots stored for
        // this vehicle, and the failure message shows how many are available.
        int index = VehicleCargoPolicy.index(generation, snapshots.size());
        if (index < 0) {
            source.sendFailure(Component.literal("§cその世代の記録はありません（"
                    + snapshots.size() + "件まで）。"));
            return null;
        }
        return snapshots.getCompound(index);
    }

    /**
     * Walks each container's Items list and parses every entry with the source's registries.
     * Entries that parse to an empty stack are skipped.
     */
    private static List<ItemStack> stacks(CommandSourceStack source, CompoundTag snapshot) {
        List<ItemStack> stacks = new ArrayList<>();
        for (Tag entry : snapshot.getList("Containers", Tag.TAG_COMPOUND)) {
            for (Tag item : ((CompoundTag) entry).getList("Items", Tag.TAG_COMPOUND)) {
                ItemStack stack = ItemStack.parseOptional(source.registryAccess(), (CompoundTag) item);
                if (!stack.isEmpty()) stacks.add(stack);
            }
        }
        return stacks;
    }

    /**
     * Adds up the stored count field of every item entry directly, without parsing, which keeps
     * list fast across many vehicles.
     */
    private static int itemCount(CompoundTag snapshot) {
        int count = 0;
        for (Tag entry : snapshot.getList("Containers", Tag.TAG_COMPOUND)) {
            for (Tag item : ((CompoundTag) entry).getList("Items", Tag.TAG_COMPOUND)) {
                count += ((CompoundTag) item).getInt("count");
            }
        }
        return count;
    }

    /**
     * Any Reason other than "split" or "stop", including a missing one, is shown as a periodic
     * record.
     */
    private static String reason(CompoundTag snapshot) {
        return switch (snapshot.getString("Reason")) {
            case "split" -> "分離の直前";
            case "stop" -> "サーバー停止時";
            default -> "定期記録";
        };
    }

    /**
     * Holds one list line: the vehicle ID, its newest snapshot, and how many snapshots that
     * vehicle has stored.
     */
    private record Row(UUID id, CompoundTag latest, int count) {
    }
}
