// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: draws a screen in GUI units. The
// local client draws into an image (java.awt, headless) scaled by the window's GUI scale, so a screen
// can be written to a PNG file and looked at.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final Graphics2D canvas;
    private final int guiWidth;
    private final int guiHeight;
    private final Deque<Shape> clips = new ArrayDeque<>();
    private final PoseStack pose;

    public GuiGraphics(Minecraft minecraft, BufferedImage target) {
        this.canvas = target.createGraphics();
        double scale = minecraft.getWindow().getGuiScale();
        canvas.scale(scale, scale);
        this.guiWidth = minecraft.getWindow().getGuiScaledWidth();
        this.guiHeight = minecraft.getWindow().getGuiScaledHeight();
        this.pose = new PoseStack(canvas);
    }

    public PoseStack pose() {
        return pose;
    }

    /** Fills the rectangle with colours running from the top's to the bottom's. */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        canvas.setPaint(new GradientPaint(0, y1, new Color(colorFrom, true), 0, y2, new Color(colorTo, true)));
        canvas.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws part of a registered texture (u, v, its width and height, in texels) stretched over a rectangle. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
                     int textureWidth, int textureHeight) {
        DynamicTexture registered = Minecraft.getInstance().getTextureManager().getTexture(texture);
        // An unregistered location draws nothing here; the game's texture manager would load it
        // from resources or show its missing-texture pattern.
        if (registered == null) return;
        NativeImage pixels = registered.getPixels();
        BufferedImage image = new BufferedImage(uWidth, vHeight, BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < vHeight; py++) {
            for (int px = 0; px < uWidth; px++) {
                // textureWidth and textureHeight are ignored: u and v are read as pixel positions
                // in the registered image, while the game divides by them, so the two agree only
                // when they equal the image's size.
                int abgr = pixels.getPixelRGBA((int) u + px, (int) v + py);
                image.setRGB(px, py, abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | abgr >> 16 & 0xFF);
            }
        }
        canvas.drawImage(image, x, y, width, height, null);
    }

    /** The item's icon: the stand-in has no item art, so a blank 16 x 16 placeholder. */
    public void renderItem(ItemStack stack, int x, int y) {
        fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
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

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    /** Until disableScissor, drawing lands only inside the rectangle (and inside any enclosing one). */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        clips.push(canvas.getClip() == null ? new java.awt.Rectangle(-1 << 20, -1 << 20, 1 << 21, 1 << 21) : canvas.getClip());
        canvas.clipRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        canvas.setClip(clips.pop());
    }

    /** A one-line tooltip box beside the mouse. */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        String line = text.getString();
        // Drawn without the game's border, and not moved to stay inside the window as the game's
        // tooltip is.
        fill(mouseX + 8, mouseY - 12, mouseX + 16 + font.width(line), mouseY, 0xF0100010);
        drawString(font, line, mouseX + 12, mouseY - 10, 0xFFFFFFFF, false);
    }
}
