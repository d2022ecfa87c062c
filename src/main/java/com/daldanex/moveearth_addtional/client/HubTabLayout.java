/*
 * Pure arithmetic for the hub screens: where the tab rectangles sit along the top edge, and how
 * much height is left below them for a panel. Nothing is stored; each call works only from the
 * screen size it is given.
 */
package com.daldanex.moveearth_addtional.client;

import com.daldanex.moveearth_addtional.client.ui.MoveEarthUi.Rect;

import java.util.ArrayList;
import java.util.List;

/** The tab strip's geometry: a 20-px strip on the top edge, and the room under it for a panel. */
final class HubTabLayout {
    static final int STRIP = 20;
    // Kept free between the strip and a panel, and under the panel.
    private static final int GAP = 4;

    private HubTabLayout() {}

    /**
     * Example: a screen 240 high has room for 212, so a 200-px panel gets its top at 20 + 4 + (212
     * - 200) / 2 = 30.
     */
    static int panelTop(final int screenHeight, final int panelHeight) {
        // Centred in the room under the strip; a panel taller than the room starts right under it.
        return STRIP + GAP + Math.max(0, (maxPanelHeight(screenHeight) - panelHeight) / 2);
    }

    static int maxPanelHeight(final int screenHeight) {
        // Clamped at 0, so a screen shorter than 28 px gives an empty room rather than a negative
        // height.
        return Math.max(0, screenHeight - STRIP - 2 * GAP);
    }

    /**
     * Each tab is its label plus 8 px on each side, the row centred; a row wider than the screen is
     * split evenly over the full width instead.
     */
    static List<Rect> tabs(final int screenWidth, final int[] labelWidths) {
        int total = 0;
        for (int width : labelWidths) total += width + 16;
        // Example: on a 300-wide screen, labels 40 and 50 make tabs of 56 and 66, total 122. That
        // fits, so the row starts at (300 - 122) / 2 = 89. An empty label array gives an empty
        // list.
        final boolean squeezed = total > screenWidth;
        int x = squeezed ? 0 : (screenWidth - total) / 2;
        final List<Rect> tabs = new ArrayList<>();
        for (int i = 0; i < labelWidths.length; i++) {
            // When squeezed, labels are ignored and each width is the difference of two
            // rounded-down running positions, so the widths add up to exactly screenWidth.
            // Example: 100 over 3 tabs gives 33, 33 and 34.
            final int width = squeezed
                ? screenWidth * (i + 1) / labelWidths.length - screenWidth * i / labelWidths.length
                : labelWidths[i] + 16;
            tabs.add(new Rect(x, 0, width, STRIP));
            x += width;
        }
        return tabs;
    }
}
