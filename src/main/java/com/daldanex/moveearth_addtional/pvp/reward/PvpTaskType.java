/*
 * Names the five kinds of PvP task; the constants carry no data.
 */
package com.daldanex.moveearth_addtional.pvp.reward;

/**
 * PvPタスクの種類。
 */
public enum PvpTaskType {
    KILL,
    CLOSE_RANGE_KILL,
    ZONE_SECONDS,
    MATCH_PLAY,
    MATCH_WIN
}
