/*
 * Pure permission rules for a player detector, computed only from UUIDs and boolean rights.
 * Wherever an owner nation is set, it decides membership and the personal owner is not consulted.
 */
package com.daldanex.moveearth_addtional.detector;

import java.util.UUID;

/**
 * プレイヤー検出器の所有・閲覧・設定権限を、Minecraftや国家データから切り離して判定する。
 * 入力は構成員IDと権限の有無だけに限定し、国家の同一性と個人所有者の一致をここで一元化する。
 */
public final class DetectorAccessPolicy {
    /**
     * MEMBER is the personal owner or a player of the owning nation, VISITOR is an allied player,
     * and INTRUDER is anyone else.
     */
    public enum Relation {
        MEMBER,
        VISITOR,
        INTRUDER
    }

    private DetectorAccessPolicy() {
    }

    /** 所有国家の構成員ではなくても、同盟国家のプレイヤーは訪問者として扱う。 */
    public static Relation relation(UUID ownerNation, UUID ownerPlayer, UUID player, UUID playerNation,
            boolean allied) {
        // For a personally owned detector the allied flag is ignored, and a null ownerPlayer makes
        // every player an INTRUDER.
        if (ownerNation == null) {
            return player.equals(ownerPlayer) ? Relation.MEMBER : Relation.INTRUDER;
        }
        if (ownerNation.equals(playerNation)) {
            return Relation.MEMBER;
        }
        return allied ? Relation.VISITOR : Relation.INTRUDER;
    }

    public static boolean mayManage(UUID ownerNation, UUID ownerPlayer, UUID player, UUID playerNation,
            boolean nationRole, boolean operator) {
        if (operator) {
            return true;
        }
        if (ownerNation == null) {
            return player.equals(ownerPlayer);
        }
        return ownerNation.equals(playerNation) && nationRole;
    }

    /**
     * A player in no nation may place freely, but a nation member needs a nation role unless they
     * are an operator.
     */
    public static boolean mayPlace(UUID playerNation, boolean nationRole, boolean operator) {
        return operator || playerNation == null || nationRole;
    }

    /** 閲覧できるのは個人所有者本人、または所有国家の構成員だけ。 */
    public static boolean mayView(UUID ownerNation, UUID ownerPlayer, UUID player, UUID playerNation) {
        return ownerNation == null ? player.equals(ownerPlayer) : ownerNation.equals(playerNation);
    }
}
