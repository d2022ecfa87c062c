/*
 * Edits a map's combat area from commands run inside the PvP arena dimension. setCorner checks the
 * dimension, looks up the map by id, records one corner and passes the result to save, which
 * refuses any definition whose problems list is non-empty. When the updated map reports its own
 * bounds, the player is shown the box size and vertical range and a tactical scan is requested.
 * Every outcome is reported to the calling player, and the boolean result tells the caller whether
 * anything was stored.
 */
package com.daldanex.moveearth_addtional.pvp.map;

import com.daldanex.moveearth_addtional.pvp.PvpMatchManager;
import com.daldanex.moveearth_addtional.pvp.deploy.PvpTacticalScanner;
import com.daldanex.moveearth_addtional.ui.MoveEarthMessage;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * コマンドから呼ばれる戦闘エリア編集の本体。
 */
public final class PvpMapEditing {
    private PvpMapEditing() { }

    /** 戦闘エリアの一角を置き、範囲が揃えばその地形から戦術マップも作る。 */
    public static boolean setCorner(ServerPlayer player, String mapId, boolean first, BlockPos pos) {
        // Checked before any saved data is read, so a command run outside the arena changes
        // nothing.
        if (!inArena(player)) return false;
        PvpMapSavedData data = PvpMapSavedData.get(player.getServer());
        PvpMapDefinition map = data.getById(mapId).orElse(null);
        if (map == null) {
            player.sendSystemMessage(MoveEarthMessage.error("マップID '" + mapId + "' が見つかりません。"));
            return false;
        }
        // A true value for first sets corner 1 and false sets corner 2, which matches the number
        // printed in the success message.
        PvpMapDefinition updated = map.withBoundsCorner(first, pos);
        // On failure, save has already told the player why, so this returns without sending a
        // success message.
        if (!save(player, data, updated)) return false;
        player.sendSystemMessage(MoveEarthMessage.success("マップ [" + map.displayName() + "] の戦闘エリアの角" + (first ? "1" : "2")
                + "を保存しました: " + pos.toShortString()));
        if (updated.hasOwnBounds()) {
            PvpMapGeometry.Box box = updated.bounds();
            player.sendSystemMessage(MoveEarthMessage.info("戦闘エリア: " + box.width() + "×" + box.depth()
                    + "ブロック（高さは問いません）。戦術マップは高さ " + box.minY() + "〜" + box.maxY()
                    + " の地形から作成しています…"));
            // The scan is requested only once the bounds are complete, and the player's UUID goes
            // with the map.
            PvpTacticalScanner.INSTANCE.request(updated, player.getUUID());
        }
        return true;
    }

    /** 問題が無ければ保存し、あれば理由をプレイヤーに伝える。 */
    public static boolean save(ServerPlayer player, PvpMapSavedData data, PvpMapDefinition updated) {
        // Every problem is joined with " / " into one error message, and nothing is written unless
        // the list is empty.
        List<String> problems = updated.problems();
        if (!problems.isEmpty()) {
            player.sendSystemMessage(MoveEarthMessage.error("保存できません: " + String.join(" / ", problems)));
            return false;
        }
        data.addOrUpdate(updated);
        return true;
    }

    /**
     * Succeeds silently when the player's current dimension equals the arena key; otherwise it
     * sends the error itself, so callers only need to return.
     */
    static boolean inArena(ServerPlayer player) {
        if (player.level().dimension().equals(PvpMatchManager.ARENA)) return true;
        player.sendSystemMessage(MoveEarthMessage.error("PvPアリーナディメンション内で実行してください。"));
        return false;
    }
}
