/*
 * Draws a row of navigation tabs across the top strip of a screen and turns left clicks on them
 * into opening the matching screen, either by sending a server command or by calling a client-side
 * opener. render and mouseClicked both rebuild the visible tabs and their rectangles from the same
 * font and width through visible and layout, so the hit areas match what was drawn. A static
 * pending tab and its click time are shared by every screen. A click sets them, further tab clicks
 * are swallowed until that tab's screen renders as active or PENDING_MILLIS passes, and meanwhile
 * the pending tab is drawn grey with an ellipsis.
 */
package com.daldanex.moveearth_addtional.client;

import com.daldanex.moveearth_addtional.client.pvp.PvpClientState;
import com.daldanex.moveearth_addtional.client.ui.MoveEarthUi;
import com.daldanex.moveearth_addtional.client.ui.ScreenFit;
import com.daldanex.moveearth_addtional.client.ui.UiSounds;
import com.daldanex.moveearth_addtional.client.wiki.WikiScreen;

import java.util.Arrays;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Horizontal navigation shown on the top edge of command-opened screens. */
public final class HubTabs {
    /**
     * Declaration order is the left-to-right order of the tabs, and each key completes the
     * translation key for that tab's label.
     */
    public enum Tab {
        NATION("nation"), MARKET("market"), BALANCE("balance"), JOBS("jobs"),
        STATS("stats"), EVENT("event"), WIKI("wiki"), PVP("pvp");

        private final String key;
        Tab(String key) { this.key = key; }
        Component label() {
            return Component.translatable("screen.moveearth_addtional.hub_tabs." + key);
        }
    }

    // How long a clicked tab stays pending before other tab clicks are accepted again.
    private static final long PENDING_MILLIS = 3_000L;
    /**
     * Null when no click is waiting for its screen; static, so it survives screen changes.
     * mouseClicked checks the age itself, so a stale value stops blocking clicks after
     * PENDING_MILLIS even if render never clears it.
     */
    private static Tab pending;
    /**
     * Util.getMillis time of the click that set pending.
     */
    private static long pendingSince;

    private HubTabs() {}

    public static void render(GuiGraphics graphics, Font font, int width, Tab active,
                              int mouseX, int mouseY) {
        // Clear the pending tab once its screen is the active one, or once it has waited longer
        // than PENDING_MILLIS with no screen opening. Either way, other tab clicks are accepted again.
        if (pending == active || pending != null
                && Util.getMillis() - pendingSince > PENDING_MILLIS) pending = null;
        Tab[] tabs = visible(active);
        List<MoveEarthUi.Rect> areas = layout(font, width, tabs);

        for (int i = 0; i < tabs.length; i++) {
            Tab tab = tabs[i];
            MoveEarthUi.Rect area = areas.get(i);
            boolean current = tab == active;
            // The active tab never counts as hovered, so it gets no hover sound and no hover
            // colours.
            boolean hovered = !current && area.contains(mouseX, mouseY);
            if (hovered) UiSounds.hoveredControl(area);
            graphics.fill(area.x(), area.y(), area.right(), area.bottom(),
                    current ? 0xF21A2430 : hovered ? 0xFF242E3B : 0xE0121820);
            // Top accent line, 2 px tall on the active tab and 1 px otherwise; the next two fills
            // draw 1 px side borders.
            graphics.fill(area.x(), area.y(), area.right(), area.y() + (current ? 2 : 1),
                    current ? 0xFF5DCBFF : hovered ? 0xFF536173 : 0xFF354150);
            graphics.fill(area.x(), area.y(), area.x() + 1, area.bottom(), 0xFF354150);
            graphics.fill(area.right() - 1, area.y(), area.right(), area.bottom(), 0xFF354150);
            // The ellipsis fits inside the tab because layout reserves its width for every label.
            Component text = tab == pending
                    ? Component.empty().append(tab.label()).append("…") : tab.label();
            int color = current ? 0xFF5DCBFF : tab == pending ? 0xFF8F9AA8 : 0xFFE8EDF3;
            // Centres an 8 px tall glyph row with a 1 px downward nudge; for example, a 20 px tall
            // tab puts the text at y + 7.
            graphics.drawCenteredString(font, text,
                    area.x() + area.width() / 2, area.y() + (area.height() - 8) / 2 + 1, color);
        }
    }

    /**
     * Returns true for any left click that lands on a tab, even one that is ignored, so the caller
     * treats it as consumed. Returns false for other buttons, clicks below the strip and gaps
     * between tabs.
     */
    public static boolean mouseClicked(Font font, int width, Tab active,
                                       double mouseX, double mouseY, int button) {
        // Only left clicks on the top strip can hit a tab.
        if (button != 0 || mouseY >= HubTabLayout.STRIP) return false;
        Tab[] tabs = visible(active);
        List<MoveEarthUi.Rect> areas = layout(font, width, tabs);
        for (int i = 0; i < tabs.length; i++) {
            if (!areas.get(i).contains(mouseX, mouseY)) continue;
            Tab tab = tabs[i];
            if (tab == active) return true;
            // A click that arrives while another is still pending (up to and including
            // PENDING_MILLIS) is swallowed silently.
            if (pending != null && Util.getMillis() - pendingSince <= PENDING_MILLIS) return true;
            var minecraft = Minecraft.getInstance();
            // Every non-client tab sends a command through the player's connection, so no tab is
            // opened without a player.
            if (minecraft.player == null) return true;
            UiSounds.click();
            pending = tab;
            pendingSince = Util.getMillis();
            open(minecraft, tab);
            return true;
        }
        return false;
    }

    public static int panelTop(int screenHeight, int panelHeight) {
        return HubTabLayout.panelTop(screenHeight, panelHeight);
    }

    public static void fit(Screen screen, int contentWidth, int contentHeight) {
        // Adds a fixed margin of 8 px to the width and 12 px to the height before ScreenFit sizes
        // the screen.
        ScreenFit.fit(screen, contentWidth + 8,
                contentHeight + 12);
    }

    public static int maxPanelHeight(int screenHeight) {
        return HubTabLayout.maxPanelHeight(screenHeight);
    }

    /**
     * NATION and WIKI open through client-side entry points; each other tab sends its own name as
     * a command.
     */
    private static void open(Minecraft minecraft, Tab tab) {
        switch (tab) {
            case NATION -> S2HubScreen.requestFromTab();
            case MARKET -> minecraft.player.connection.sendCommand("market");
            case BALANCE -> minecraft.player.connection.sendCommand("balance");
            case JOBS -> minecraft.player.connection.sendCommand("jobs");
            case STATS -> minecraft.player.connection.sendCommand("stats");
            case EVENT -> minecraft.player.connection.sendCommand("event");
            case WIKI -> WikiScreen.openFromTabs();
            case PVP -> minecraft.player.connection.sendCommand("pvp");
        }
    }

    private static Tab[] visible(Tab active) {
        // PVP is shown while its own screen is active, so the current tab never disappears, or
        // while PvpClientState reports hosting.
        boolean pvp = active == Tab.PVP || PvpClientState.isHosting();
        return Arrays.stream(Tab.values())
                .filter(tab -> tab != Tab.PVP || pvp)
                .toArray(Tab[]::new);
    }

    private static List<MoveEarthUi.Rect> layout(Font font, int width, Tab[] tabs) {
        int[] labelWidths = new int[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            // Each width includes the ellipsis, so a tab keeps its size and position when it
            // switches to or from the pending label.
            labelWidths[i] = font.width(tabs[i].label()) + font.width("…");
        }
        return HubTabLayout.tabs(width, labelWidths);
    }
}
