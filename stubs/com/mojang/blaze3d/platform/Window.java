// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window: the game window's size in pixels and
// the GUI scale, pixels per GUI unit. No window opens: the local client renders into an image of this
// size.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;
    private double guiScale;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        this.guiScale = calculateScale(0, false);
    }

    /** The largest scale up to the one asked for (0: any) that leaves at least 320 x 240 GUI units. */
    public int calculateScale(int guiScale, boolean forceUnicode) {
        int scale = 1;
        while ((guiScale == 0 || scale < guiScale) && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        return scale;
    }

    public void setGuiScale(double guiScale) {
        this.guiScale = guiScale;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
