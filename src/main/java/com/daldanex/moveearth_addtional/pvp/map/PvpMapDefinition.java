/*
 * Describes one battle map as an immutable record and says whether it can be played and what stops
 * it from being saved. Corners are set one at a time through withBoundsCorner, and each call
 * returns a new record. bounds turns whatever corners exist into a PvpMapGeometry Box, and
 * problems checks that box against the side limits.
 */
package com.daldanex.moveearth_addtional.pvp.map;

import com.daldanex.moveearth_addtional.pvp.PvpTeam;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * A battle map: the two corners of its area (either may be missing until set), the deploy points of
 * each team and the zone the teams fight for (null corners for none).
 */
public record PvpMapDefinition(String id, String displayName, BlockPos corner1, BlockPos corner2,
                               List<DeployPoint> points, BlockPos zoneMin, BlockPos zoneMax) {
    /**
     * team decides which side deploys at this point, and playable needs at least one point for
     * each side.
     */
    public record DeployPoint(long id, String name, PvpTeam team, BlockPos pos) {}

    public boolean hasOwnBounds() {
        return corner1 != null && corner2 != null;
    }

    /** The area between the corners; a missing corner stands on the other. */
    public PvpMapGeometry.Box bounds() {
        // If only corner2 is set, at (10, 64, 20), both ends of the box become that point, a
        // one-block column; if neither is set, both ends are the origin.
        BlockPos corner = corner1 != null ? corner1 : corner2 != null ? corner2 : BlockPos.ZERO;
        return PvpMapGeometry.Box.of(corner, corner2 != null ? corner2 : corner);
    }

    public PvpMapDefinition withBoundsCorner(boolean first, BlockPos pos) {
        // The new corner is made immutable, so a mutable position passed in cannot later change
        // the stored corner.
        return new PvpMapDefinition(id, displayName, first ? pos.immutable() : corner1, first ? corner2 : pos.immutable(),
                points, zoneMin, zoneMax);
    }

    /** Playable: its own area and a deploy point for each team. */
    public boolean playable() {
        return hasOwnBounds() && points.stream().anyMatch(point -> point.team() == PvpTeam.RED)
                && points.stream().anyMatch(point -> point.team() == PvpTeam.BLUE);
    }

    public boolean hasZone() {
        return zoneMin != null && zoneMax != null;
    }

    /** What keeps the map from being saved as it is; empty when nothing does. */
    public List<String> problems() {
        List<String> problems = new ArrayList<>();
        // Nothing is measured until both corners exist, so a map still missing a corner reports no
        // problems.
        if (!hasOwnBounds()) return problems;
        PvpMapGeometry.Box box = bounds();
        if (box.tooLarge()) problems.add("戦闘エリアが広すぎます（一辺" + PvpMapGeometry.MAX_SIDE + "ブロックまで）");
        // Only the horizontal sides are checked here, because Box always gives the area 256
        // heights.
        if (box.width() < PvpMapGeometry.MIN_SIDE || box.depth() < PvpMapGeometry.MIN_SIDE) {
            problems.add("戦闘エリアが狭すぎます（一辺" + PvpMapGeometry.MIN_SIDE + "ブロック以上）");
        }
        return problems;
    }
}
