// Stand-in for Minecraft's net.minecraft.client.gui.Font: text widths in GUI units and the lines drawn
// by GuiGraphics. The glyphs are those of the JVM's sans-serif font at the game's line height, so
// Japanese text reads only where the machine has a CJK font (README names one).
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class Font {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private static final FontMetrics METRICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)
            .createGraphics().getFontMetrics(GLYPHS);

    public final int lineHeight = 9;

    public int width(String text) {
        return METRICS.stringWidth(text);
    }

    public int width(net.minecraft.network.chat.Component text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            width += METRICS.charWidth(text.codePointAt(i));
            if (width > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    /** Where the baseline sits below the top of a line. */
    int ascent() {
        return METRICS.getAscent();
    }
}
