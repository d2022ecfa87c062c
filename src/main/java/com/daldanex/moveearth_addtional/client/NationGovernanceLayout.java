/*
 * Computes the rectangles shared by the governance screens: a centred panel at most 580 by 380
 * with at least 8 px of margin on each side, a list area and three footer buttons. The layout is
 * compact when the panel is shorter than 220 px, and then the list starts 72 px below the panel
 * top instead of 104.
 */
package com.daldanex.moveearth_addtional.client;

import com.daldanex.moveearth_addtional.client.ui.MoveEarthUi.Rect;

final class NationGovernanceLayout {
    private NationGovernanceLayout() {}

    static Layout calculate(final int width, final int height) {
        // Example: a width of 400 gives 384; a tiny window is clamped to 1 so the rectangles never
        // get a negative size.
        final int panelWidth = Math.max(1, Math.min(580, width - 16));
        final int panelHeight = Math.max(1, Math.min(380, height - 16));
        final Rect panel = new Rect(
            (width - panelWidth) / 2, (height - panelHeight) / 2, panelWidth, panelHeight);
        final boolean compact = panelHeight < 220;
        final int footerY = panel.bottom() - 34;
        final int listY = panel.y() + (compact ? 72 : 104);
        // The list ends 8 px above the footer. If the footer overlaps the list, its height clamps
        // to 0 and its top is not placed below the footer.
        final Rect list = new Rect(panel.x() + 12, Math.min(listY, footerY), Math.max(0, panelWidth - 24), Math.max(0, footerY - 8 - listY));
        // Three buttons with 12 px outer margins and two 8 px gaps use 40 px, so a 580-wide panel
        // gives buttons 180 px wide.
        final int buttonWidth = Math.max(1, (panelWidth - 40) / 3);
        return new Layout(
            panel,
            list,
            new Rect(panel.x() + 12, footerY, buttonWidth, 22),
            new Rect(panel.x() + 20 + buttonWidth, footerY, buttonWidth, 22),
            new Rect(panel.right() - 12 - buttonWidth, footerY, buttonWidth, 22),
            compact);
    }

    static Rect[] homeActions(final Rect content) {
        // Two equal buttons along the bottom of the content rect, one at each edge, with 8 px
        // between them.
        final int buttonWidth = Math.max(1, (content.width() - 8) / 2);
        return new Rect[] {
            new Rect(content.x(), content.bottom() - 22, buttonWidth, 22),
            new Rect(content.right() - buttonWidth, content.bottom() - 22, buttonWidth, 22)
        };
    }

    record Layout(
        Rect panel,
        Rect list,
        Rect back,
        Rect refresh,
        Rect confirm,
        boolean compact
    ) {}
}
