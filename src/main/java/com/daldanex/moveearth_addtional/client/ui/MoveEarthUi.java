/*
 * Static drawing helpers and the Rect type shared by the mod's screens. Every helper draws only
 * through GuiGraphics.fill and drawString, so callers pass in the Font and work out the rects
 * themselves. Because hit tests use the same Rect through contains, a control is clicked through
 * exactly the area it was drawn in. scroll and drawScrollbar share one model of a scroll offset,
 * running from 0 to content minus viewport.
 */
package com.daldanex.moveearth_addtional.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * MoveEarth の画面に共通する見た目。暗い半透明のパネルとカードに、色で意味を持たせた枠と文字を載せる。
 * 座標はすべてGUI単位で、色はARGB。
 */
@OnlyIn(Dist.CLIENT)
public final class MoveEarthUi {
    private static final int BACKGROUND = 0xE00A0E13;
    private static final int PANEL = 0xF2121820;
    private static final int CARD = 0xFF161D26;
    private static final int CARD_HOVER = 0xFF1E2833;
    /**
     * Package-visible, like TEXT, so MoveEarthTextField can use the same border and text colours.
     */
    static final int EDGE = 0xFF2A3441;
    private static final int MUTED = 0xFF8F9AA8;
    static final int TEXT = 0xFFE8EDF3;

    private MoveEarthUi() {
    }

    /**
     * Sizes are not checked, and a rect with zero or negative width or height holds no point.
     */
    public record Rect(int x, int y, int width, int height) {
        public int right() {
            return x + width;
        }

        public int bottom() {
            return y + height;
        }

        /** The right and bottom edges are outside, so two rects that touch never both hold a point. */
        public boolean contains(double pointX, double pointY) {
            // Example: Rect(10, 10, 20, 20) holds x from 10 up to but not including 30.
            return pointX >= x && pointX < right() && pointY >= y && pointY < bottom();
        }
    }

    public static void drawBackground(GuiGraphics graphics, int width, int height) {
        graphics.fill(0, 0, width, height, BACKGROUND);
    }

    /** Dims whatever is behind a modal, lighter than the full background so the screen stays readable. */
    public static void drawModalBackdrop(GuiGraphics graphics, int width, int height) {
        graphics.fill(0, 0, width, height, 0xB0000000);
    }

    public static void drawPanel(GuiGraphics graphics, Rect panel) {
        graphics.fill(panel.x(), panel.y(), panel.right(), panel.bottom(), PANEL);
        drawBorder(graphics, panel, EDGE);
    }

    /** A selected card takes its accent on the border and a 2-px stripe on the left. */
    public static void drawCard(GuiGraphics graphics, Rect card, int accent, boolean selected, boolean hovered) {
        graphics.fill(card.x(), card.y(), card.right(), card.bottom(), hovered ? CARD_HOVER : CARD);
        drawBorder(graphics, card, selected ? accent : EDGE);
        if (selected) graphics.fill(card.x(), card.y(), card.x() + 2, card.bottom(), accent);
    }

    /** A disabled button keeps its place in muted colours, so the layout does not jump. */
    public static void drawButton(GuiGraphics graphics, Font font, Rect button, Component label, int color,
            boolean hovered, boolean enabled) {
        int accent = enabled ? color : MUTED;
        graphics.fill(button.x(), button.y(), button.right(), button.bottom(), hovered ? CARD_HOVER : CARD);
        drawBorder(graphics, button, accent);
        // The label is cut, not wrapped, to the button's width minus 6 px, then centred.
        String text = font.plainSubstrByWidth(label.getString(), button.width() - 6);
        graphics.drawString(font, text, button.x() + (button.width() - font.width(text)) / 2,
                button.y() + (button.height() - 8) / 2, enabled ? (hovered ? TEXT : accent) : MUTED, false);
    }

    public static void drawClose(GuiGraphics graphics, Font font, Rect close, boolean hovered) {
        drawBorder(graphics, close, hovered ? 0xFFFF6577 : EDGE);
        graphics.drawString(font, "×", close.x() + (close.width() - font.width("×")) / 2,
                close.y() + (close.height() - 8) / 2, hovered ? 0xFFFF6577 : MUTED, false);
    }

    public static void drawBorder(GuiGraphics graphics, Rect rect, int color) {
        // Four 1-px strips. The side strips skip the corner pixels already covered by the top and
        // bottom, so a translucent colour is not drawn twice there.
        graphics.fill(rect.x(), rect.y(), rect.right(), rect.y() + 1, color);
        graphics.fill(rect.x(), rect.bottom() - 1, rect.right(), rect.bottom(), color);
        graphics.fill(rect.x(), rect.y() + 1, rect.x() + 1, rect.bottom() - 1, color);
        graphics.fill(rect.right() - 1, rect.y() + 1, rect.right(), rect.bottom() - 1, color);
    }

    /**
     * Breaks the text into lines no wider than width: at the last space that fits, or anywhere in
     * text without spaces such as Japanese.
     */
    public static void drawWrapped(GuiGraphics graphics, Font font, Component text, int x, int y, int width, int color) {
        String rest = text.getString();
        while (!rest.isEmpty()) {
            String line = font.plainSubstrByWidth(rest, width);
            // When not even one character fits, one code point is taken anyway, so the loop always
            // advances and cannot run forever.
            if (line.isEmpty()) line = rest.substring(0, rest.offsetByCodePoints(0, 1));
            int space = line.lastIndexOf(' ');
            // The line breaks at a space only when it is not already the end of the text, and
            // space > 0 keeps a line from being cut to nothing. Example: "ab cd ef" with room for
            // "ab cd e" draws "ab cd", and the rest becomes "ef" after stripping.
            if (line.length() < rest.length() && space > 0) line = line.substring(0, space);
            graphics.drawString(font, line, x, y, color, false);
            rest = rest.substring(line.length()).stripLeading();
            // Each line moves down by the font's line height plus 1. Nothing limits how far down
            // the text goes.
            y += font.lineHeight + 1;
        }
    }

    /** A notice near the bottom of the screen, framed in its colour. */
    public static void drawToast(GuiGraphics graphics, Font font, int width, int height, Component text, int color) {
        String line = font.plainSubstrByWidth(text.getString(), width - 40);
        // The toast is the line's width plus 12 px each side and 20 px tall, with its top 34 px
        // above the bottom edge.
        Rect toast = new Rect((width - font.width(line)) / 2 - 12, height - 34, font.width(line) + 24, 20);
        graphics.fill(toast.x(), toast.y(), toast.right(), toast.bottom(), 0xF0101720);
        drawBorder(graphics, toast, color);
        graphics.drawString(font, line, toast.x() + 12, toast.y() + 6, color, false);
    }

    /** Draws nothing while the content fits the viewport. */
    public static void drawScrollbar(GuiGraphics graphics, Rect track, int viewport, int content, int scroll) {
        if (content <= viewport) return;
        graphics.fill(track.x(), track.y(), track.right(), track.bottom(), 0x40FFFFFF);
        // The thumb's height is the track scaled by viewport over content, at least 12 px.
        // Example: track 100, viewport 50, content 200 gives a thumb of 25.
        int thumb = Math.max(12, track.height() * viewport / content);
        // Continuing that example: scroll 75 out of the overflow of 150 puts the top (100 - 25) *
        // 75 / 150 = 37 px down. A larger scroll is clamped, so the thumb stops at the end of the
        // track.
        int top = track.y() + (track.height() - thumb) * Math.min(scroll, content - viewport) / (content - viewport);
        graphics.fill(track.x(), top, track.right(), top + thumb, 0xC0FFFFFF);
    }

    /**
     * The scroll offset after a wheel turn: a positive amount (wheel up) moves toward the top, one
     * step per notch, held between 0 and the content's overflow.
     */
    public static int scroll(int current, double amount, int step, int content, int viewport) {
        int next = current - (int) Math.round(amount * step);
        // Example: current 20, amount 1, step 12 gives 8. From 0, amount -3 with content 100 and
        // viewport 80 gives 36, clamped to 20. Content no taller than the viewport always gives 0.
        return Math.max(0, Math.min(next, Math.max(0, content - viewport)));
    }
}
