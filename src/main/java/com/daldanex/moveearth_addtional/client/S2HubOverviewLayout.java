/*
 * Lays out five fixed-height action buttons in two rows inside a content rectangle: treasury and
 * preview on top, with membership, recovery and vault near the bottom edge. The last button of
 * each row takes the leftover width, absorbing rounding.
 */
package com.daldanex.moveearth_addtional.client;

import com.daldanex.moveearth_addtional.client.ui.MoveEarthUi;

final class S2HubOverviewLayout {
    private static final int BUTTON_HEIGHT = 22;

    private S2HubOverviewLayout() {
    }

    static Actions calculate(MoveEarthUi.Rect content) {
        // Wider content gets 8 pixels between buttons, narrower content gets 4.
        int gap = content.width() >= 400 ? 8 : 4;
        // The bottom row ends one pixel above content.bottom(), and the top row sits one button
        // height plus a gap higher.
        int bottom = content.bottom() - BUTTON_HEIGHT - 1;
        int top = bottom - BUTTON_HEIGHT - gap;

        int topWidth = Math.max(1, (content.width() - gap) / 2);
        MoveEarthUi.Rect treasury = new MoveEarthUi.Rect(content.x(), top, topWidth, BUTTON_HEIGHT);
        MoveEarthUi.Rect preview = new MoveEarthUi.Rect(
            treasury.right() + gap,
            top,
            Math.max(1, content.right() - treasury.right() - gap),
            BUTTON_HEIGHT
        );

        // At width 400 with gap 8, the two widths are (400-16)/3 = 128 and (400-16-128)/2 = 128;
        // Math.max keeps every width at least 1.
        int firstWidth = Math.max(1, (content.width() - gap * 2) / 3);
        int secondWidth = Math.max(1, (content.width() - gap * 2 - firstWidth) / 2);
        MoveEarthUi.Rect membership = new MoveEarthUi.Rect(content.x(), bottom, firstWidth, BUTTON_HEIGHT);
        MoveEarthUi.Rect recovery = new MoveEarthUi.Rect(membership.right() + gap, bottom, secondWidth, BUTTON_HEIGHT);
        MoveEarthUi.Rect vault = new MoveEarthUi.Rect(
            recovery.right() + gap,
            bottom,
            Math.max(1, content.right() - recovery.right() - gap),
            BUTTON_HEIGHT
        );
        return new Actions(membership, recovery, vault, treasury, preview);
    }

    record Actions(
        MoveEarthUi.Rect membership,
        MoveEarthUi.Rect recovery,
        MoveEarthUi.Rect vault,
        MoveEarthUi.Rect treasury,
        MoveEarthUi.Rect preview
    ) {
    }
}
