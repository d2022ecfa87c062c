/*
 * The screen behind the hub's wiki tab. It draws the shared background, the tab strip with the
 * wiki tab marked, and its translated title in the middle, and tab clicks switch away from it.
 * Since the constructor is private, openFromTabs is the only way in, and it pairs the opening with
 * a report to the server.
 */
package com.daldanex.moveearth_addtional.client.wiki;

import com.daldanex.moveearth_addtional.client.HubTabs;
import com.daldanex.moveearth_addtional.client.ui.MoveEarthUi;
import com.daldanex.moveearth_addtional.client.ui.SuppressesChatOverlay;
import com.daldanex.moveearth_addtional.network.c2s.other.C2S_WikiOpenedPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** The wiki tab. The wiki's pages are not in this code (README), so it shows the tab strip and its title. */
public final class WikiScreen extends Screen implements SuppressesChatOverlay {
    private WikiScreen() {
        super(Component.translatable("screen.moveearth_addtional.hub_tabs.wiki"));
    }

    /** Opens the wiki and tells the server, which counts the opening. */
    public static void openFromTabs() {
        Minecraft.getInstance().setScreen(new WikiScreen());
        // Sent after the screen is set, with the source given as "tabs".
        PacketDistributor.sendToServer(new C2S_WikiOpenedPacket(true, "tabs", "", ""));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        MoveEarthUi.drawBackground(graphics, width, height);
        HubTabs.render(graphics, font, width, HubTabs.Tab.WIKI, mouseX, mouseY);
        graphics.drawCenteredString(font, title, width / 2, height / 2, 0xFFE8EDF3);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Tabs are tested first; a click they do not take falls through to Screen's handling of
        // child widgets.
        return HubTabs.mouseClicked(font, width, HubTabs.Tab.WIKI, mouseX, mouseY, button)
                || super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the screen.
        return false;
    }
}
