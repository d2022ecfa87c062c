/*
 * The relation shown on nameplates and player lists, as the viewer sees it.
 */
package com.daldanex.moveearth_addtional.s2.nation;

/** 名札やプレイヤー一覧で見せる、見る人から見た相手の国との関係。 */
public enum NationNameplateRelation {
    OWN_NATION,
    ALLY,
    NEUTRAL,
    HOSTILE
}
