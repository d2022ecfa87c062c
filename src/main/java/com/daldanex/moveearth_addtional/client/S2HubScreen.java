/*
 * Draws the hub's nation tab from the last snapshot the server sent and turns clicks into actions.
 * The name opens the profile overlay, and the two buttons open the capital and succession screens.
 * ClientPacketHandler calls update to swap the snapshot and acceptProfile to feed the overlay
 * while the screen stays open. Layout is recomputed from width and height on every render and
 * every click, so drawing and hit-testing always use the same rectangles. While the overlay is
 * open it takes clicks, scrolls and Escape, and all hover highlights underneath are off.
 */
package com.daldanex.moveearth_addtional.client;

import com.daldanex.moveearth_addtional.client.ui.MoveEarthUi;
import com.daldanex.moveearth_addtional.client.ui.MoveEarthUi.Rect;
import com.daldanex.moveearth_addtional.client.ui.SuppressesChatOverlay;
import com.daldanex.moveearth_addtional.network.c2s.nation.C2S_RequestS2HubPacket;
import com.daldanex.moveearth_addtional.network.s2c.nation.S2C_NationProfilePacket;
import com.daldanex.moveearth_addtional.s2.S2HubTab;
import com.daldanex.moveearth_addtional.s2.S2NationSnapshot;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The hub's nation tab: the viewer's nation with its members, and the capital relocation and
 * succession actions. Clicking the nation's name shows its profile over the screen.
 */
public final class S2HubScreen extends Screen implements SuppressesChatOverlay {
    // The panel's largest size; with the tab strip above it, it fits the GUI at scale 2 of the
    // default window.
    private static final int PANEL_WIDTH = 400;
    private static final int PANEL_HEIGHT = 200;
    /**
     * Vertical step between member rows in the list.
     */
    private static final int LINE = 12;

    /** Null while the viewer has no nation. */
    private S2NationSnapshot snapshot;
    /**
     * A single overlay lives as long as the screen and keeps its own open state. That is why
     * render, click, scroll and key handling all ask it first.
     */
    private final NationProfileOverlay profile = new NationProfileOverlay();

    /**
     * The snapshot may be null, which shows the no-nation message instead of the nation.
     */
    S2HubScreen(final S2NationSnapshot snapshot) {
        super(Component.translatable("screen.moveearth_addtional.hub_tabs.nation"));
        this.snapshot = snapshot;
    }

    /** What the hub's nation tab does: the server's answer opens this screen. */
    public static void requestFromTab() {
        // The request always names the OVERVIEW tab; nothing is shown until the reply arrives.
        PacketDistributor.sendToServer(new C2S_RequestS2HubPacket(S2HubTab.OVERVIEW));
    }

    void update(final S2NationSnapshot next) {
        // A null snapshot is accepted and switches to the no-nation message on the next frame. The
        // overlay is left as it is.
        snapshot = next;
    }

    void acceptProfile(final S2C_NationProfilePacket packet) {
        profile.accept(packet);
    }

    @Override
    protected void init() {
        // Asks for room for the full panel plus the tab strip. The layout afterwards works from
        // width and height, not from these constants.
        HubTabs.fit(this, PANEL_WIDTH, PANEL_HEIGHT + HubTabLayout.STRIP);
    }

    private Rect content() {
        // The panel shrinks with the screen, keeping 8 px each side, and its height is capped by
        // the room under the strip. Example: width 300 gives a 284-wide panel, so content starts
        // at x = 8 + 12 = 20 and is 260 wide.
        final int panelWidth = Math.min(PANEL_WIDTH, width - 16);
        final int panelHeight = Math.min(PANEL_HEIGHT, HubTabs.maxPanelHeight(height));
        // 12 px of padding inside the panel on every side.
        return new Rect((width - panelWidth) / 2 + 12, HubTabs.panelTop(height, panelHeight) + 12,
            panelWidth - 24, panelHeight - 24);
    }

    private Rect nameBounds(final Rect content) {
        // Hit box of the name: the drawn text's width, 10 px tall, at the content's top-left
        // corner. Render and mouseClicked share it, and it needs a non-null snapshot.
        return new Rect(content.x(), content.y(), font.width(snapshot.name()), 10);
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        MoveEarthUi.drawBackground(graphics, width, height);
        HubTabs.render(graphics, font, width, HubTabs.Tab.NATION, mouseX, mouseY);
        final Rect content = content();
        // Rebuilds the panel by undoing content()'s 12-px padding on each side.
        MoveEarthUi.drawPanel(graphics, new Rect(content.x() - 12, content.y() - 12, content.width() + 24, content.height() + 24));
        // The overlay takes the pointer while it is open, so nothing under it shows as hovered.
        final boolean free = !profile.isOpen();
        if (snapshot == null) {
            MoveEarthUi.drawWrapped(graphics, font, Component.literal("国に所属していません。"),
                content.x(), content.y(), content.width(), 0xFF8F9AA8);
        } else {
            // The name brightens while hovered to show that it is clickable. It never brightens
            // while the overlay is open.
            graphics.drawString(font, snapshot.name(), content.x(), content.y(),
                free && nameBounds(content).contains(mouseX, mouseY) ? 0xFFE8EDF3 : 0xFF5DCBFF, false);
            // The member count is the size of the same list drawn below.
            graphics.drawString(font, "代表 " + snapshot.ownerName() + "   国民 " + snapshot.members().size() + "人",
                content.x(), content.y() + 16, 0xFF8F9AA8, false);
            // NationGovernanceLayout supplies the button rectangles: index 0 is capital relocation
            // and index 1 is succession. The top of the first button bounds the member list.
            final Rect[] actions = NationGovernanceLayout.homeActions(content);
            // Members past the room above the actions are clipped.
            graphics.enableScissor(content.x(), content.y() + 34, content.right(), actions[0].y() - 4);
            // The list starts 34 px down, under the name line at 0 and the owner line at 16.
            int y = content.y() + 34;
            for (S2NationSnapshot.MemberView member : snapshot.members()) {
                graphics.drawString(font, member.name(), content.x() + 2, y, 0xFFE8EDF3, false);
                graphics.drawString(font, member.roleName(), content.x() + content.width() / 2, y, 0xFF8F9AA8, false);
                y += LINE;
            }
            // Scissoring ends before the buttons so that they are not clipped.
            graphics.disableScissor();
            // Both buttons are always drawn as enabled here.
            MoveEarthUi.drawButton(graphics, font, actions[0],
                Component.translatable("screen.moveearth_addtional.capital_relocation.title"), 0xFF5DCBFF,
                free && actions[0].contains(mouseX, mouseY), true);
            MoveEarthUi.drawButton(graphics, font, actions[1],
                Component.translatable("screen.moveearth_addtional.governance.succession_title"), 0xFFFFB454,
                free && actions[1].contains(mouseX, mouseY), true);
        }
        if (!free) {
            // Drawn last so it covers the panel, with a fixed label and green colour for the
            // viewer's own nation.
            profile.render(graphics, font, width, height, mouseX, mouseY, Component.literal("自国"), 0xFF68E09B, null);
        }
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        // While open, the overlay gets every click, including clicks on the tabs, and its answer
        // is returned as is.
        if (profile.isOpen()) return profile.click(mouseX, mouseY, width, height);
        // Tabs are checked before the snapshot, so they still work when the viewer has no nation.
        if (HubTabs.mouseClicked(font, width, HubTabs.Tab.NATION, mouseX, mouseY, button)) return true;
        // Only the left button acts, and with no nation there is nothing under the tabs to click.
        if (button != 0 || snapshot == null) return false;
        final Rect content = content();
        final Rect[] actions = NationGovernanceLayout.homeActions(content);
        // The first region that holds the point wins; a click outside all three is reported as
        // unhandled.
        if (nameBounds(content).contains(mouseX, mouseY)) profile.show(snapshot.nationId(), snapshot.name());
        else if (actions[0].contains(mouseX, mouseY)) minecraft.setScreen(new NationCapitalScreen());
        else if (actions[1].contains(mouseX, mouseY)) minecraft.setScreen(new NationSuccessionScreen(snapshot));
        else return false;
        return true;
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double scrollX, final double scrollY) {
        // The wheel is used only by the overlay. With the overlay closed, scrolling is reported as
        // unhandled.
        return profile.isOpen() && profile.scroll(mouseX, mouseY, scrollY, width, height);
    }

    @Override
    public boolean keyPressed(final int keyCode, final int scanCode, final int modifiers) {
        // 256 is the GLFW Escape key: it closes the profile first, then the screen.
        if (keyCode == 256 && profile.isOpen()) {
            profile.close();
            return true;
        }
        // Other keys, and Escape with no overlay open, go to Screen's default handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the screen.
        return false;
    }
}
