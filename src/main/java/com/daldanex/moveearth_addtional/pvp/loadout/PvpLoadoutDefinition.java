package com.daldanex.moveearth_addtional.pvp.loadout;

/** A loadout a player deploys with: its card colour (ARGB), name and the weapons it carries, in words. */
public record PvpLoadoutDefinition(String id, int color, String displayName, String weaponSummary) {
}
