/*
 * Picks a GUI scale at which a screen's needed size in GUI units fits, applies it to the window,
 * and writes the resulting scaled size back into the screen.
 */
package com.daldanex.moveearth_addtional.client.ui;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** 画面が内容より小さいとき、GUI倍率を下げて内容を収める。 */
@OnlyIn(Dist.CLIENT)
public final class ScreenFit {
    private ScreenFit() {
    }

    /**
     * Called at the top of init, before the layout reads width and height. Starts from the largest
     * scale the window allows and steps down until width x height GUI units fit, never below 1, so a
     * screen fitted earlier does not leave the scale small for the next one.
     */
    public static void fit(Screen screen, int width, int height) {
        Window window = Minecraft.getInstance().getWindow();
        int scale = window.calculateScale(0, false);
        while (scale > 1 && (window.getWidth() / scale < width || window.getHeight() / scale < height)) scale--;
        // Example: a 1280x720 window at scale 3 is 426x240 units, so a 400x220 need keeps 3, while
        // a 440-wide need drops to 2 (640x360).
        window.setGuiScale(scale);
        // The screen's width and height are overwritten so that the rest of init lays out at the
        // new scale at once.
        screen.width = window.getGuiScaledWidth();
        screen.height = window.getGuiScaledHeight();
    }
}
