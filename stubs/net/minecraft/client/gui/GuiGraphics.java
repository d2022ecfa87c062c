// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: draws a screen in GUI units. The
// local client draws into an image (java.awt, headless) scaled by the window's GUI scale, so a screen
// can be written to a PNG file and looked at.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.minecraft.client.Minecraft;

public class GuiGraphics {
    private final Graphics2D canvas;
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphics(Minecraft minecraft, BufferedImage target) {
        this.canvas = target.createGraphics();
        double scale = minecraft.getWindow().getGuiScale();
        canvas.scale(scale, scale);
        this.guiWidth = minecraft.getWindow().getGuiScaledWidth();
        this.guiHeight = minecraft.getWindow().getGuiScaledHeight();
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    /** Fills the rectangle between the two corners, in either order, blending by the colour's alpha. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        canvas.setColor(new Color(color, true));
        canvas.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws one line of text from its top-left corner and gives the x where it ends. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        // A colour without alpha is drawn opaque, as the game's font does.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        canvas.setFont(Font.GLYPHS);
        if (dropShadow) {
            canvas.setColor(new Color((argb & 0xFCFCFC) >> 2 | argb & 0xFF000000, true));
            canvas.drawString(text, x + 1, y + 1 + font.ascent());
        }
        canvas.setColor(new Color(argb, true));
        canvas.drawString(text, x, y + font.ascent());
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }
}
