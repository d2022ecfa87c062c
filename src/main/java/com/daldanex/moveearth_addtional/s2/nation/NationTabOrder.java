/*
 * Turns a nameplate relation into a rank number used to sort the player list.
 */
package com.daldanex.moveearth_addtional.s2.nation;

/**
 * プレイヤー一覧の並び順。自国・同盟・中立・敵対・その他の順
 */
public final class NationTabOrder {
    private NationTabOrder() {
    }

    /** 関係からグループ順位を返す（小さい順に並ぶ）。国に属さないか関係が無ければ 4 */
    public static int group(NationNameplateRelation relation, boolean inNation) {
        if (!inNation || relation == null) {
            return 4;
        }
        // There is no default, so this switch expression compiles only while it covers every
        // constant; a new relation needs a case here.
        return switch (relation) {
            case OWN_NATION -> 0;
            case ALLY -> 1;
            case NEUTRAL -> 2;
            case HOSTILE -> 3;
        };
    }
}
