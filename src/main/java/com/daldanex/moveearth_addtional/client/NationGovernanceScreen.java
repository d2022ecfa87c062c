/*
 * Base screen for governance choices: a subclass supplies the rows, texts, submit and refresh, and
 * this class draws them and handles selection, scrolling and a confirmation modal. The flow is:
 * pick an enabled row, press review to open the modal, then accept to call submit. A subclass
 * brackets each server round trip with beginRequest and finished. While pending is set, clicks
 * outside the modal are swallowed, and tick ends the wait after 200 ticks with a timeout message.
 * Closing does not close the screen itself but asks the server for the hub overview.
 */
package com.daldanex.moveearth_addtional.client;

import com.daldanex.moveearth_addtional.client.ui.MoveEarthUi;
import com.daldanex.moveearth_addtional.client.ui.MoveEarthUi.Rect;
import com.daldanex.moveearth_addtional.client.ui.SuppressesChatOverlay;
import com.daldanex.moveearth_addtional.network.c2s.nation.C2S_RequestS2HubPacket;
import com.daldanex.moveearth_addtional.s2.S2HubTab;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

abstract class NationGovernanceScreen extends Screen implements SuppressesChatOverlay {
    /**
     * One list row; enabled decides whether clicking it can select it, and detail is shown both as
     * the second line and as the tooltip.
     */
    protected record Choice(UUID id, Component title, Component detail, boolean enabled) {}

    /**
     * Matched against choices() on every use, so an id that has left the list simply counts as no
     * selection.
     */
    protected UUID selected;
    protected Component status = Component.empty();
    protected int statusColor = 0xFF8F9AA8;
    protected boolean pending;
    /**
     * init runs again whenever the screen is resized, so this flag keeps initialLoad to the first
     * call.
     */
    private boolean started;
    private boolean confirming;
    /**
     * Pixel offset of the list; render clamps it each frame to the current content height.
     */
    private int scroll;
    /**
     * Counts ticks since beginRequest, for the timeout in tick.
     */
    private int pendingTicks;

    NationGovernanceScreen(final Component title) {
        super(title);
    }

    protected abstract List<Choice> choices();
    protected abstract Component detail();
    protected abstract Component heading();
    protected abstract Component confirmation();
    protected abstract void submit();
    protected abstract void refresh();

    /** Called once, on the first init, to load the initial state. */
    protected void initialLoad() {}
    protected boolean allowed() { return true; }

    @Override
    protected void init() {
        if (started) return;
        started = true;
        initialLoad();
    }

    protected void beginRequest() {
        pending = true;
        pendingTicks = 0;
        // Closes the modal, so a submit from the modal leaves only the status line showing
        // progress.
        confirming = false;
        status = Component.translatable("screen.moveearth_addtional.governance.loading");
        statusColor = 0xFF8F9AA8;
    }

    protected void finished(final Component message, final int color) {
        // Leaves the selection as it was; subclasses decide whether to clear it.
        pending = false;
        status = message;
        statusColor = color;
    }

    private Choice selection() {
        return choices().stream()
            .filter(choice -> choice.id().equals(selected))
            .findFirst().orElse(null);
    }

    private boolean canSubmit() {
        final Choice choice = selection();
        // The single gate for both the review button and the modal's accept button.
        return !pending && allowed() && choice != null && choice.enabled();
    }

    private Rect row(final Rect list, final int index) {
        // Rows are 42 px tall on a 46 px pitch, so index 2 at scroll 10 sits at list.y + 82. The
        // width leaves 7 px for the scrollbar.
        return new Rect(list.x(), list.y() + index * 46 - scroll, Math.max(0, list.width() - 7), 42);
    }

    private Rect modal() {
        // The modal is at most 420 by 170 and keeps at least 10 px from each window edge.
        final int modalWidth = Math.min(420, this.width - 20);
        final int modalHeight = Math.min(170, this.height - 20);
        return new Rect((this.width - modalWidth) / 2, (this.height - modalHeight) / 2, modalWidth, modalHeight);
    }

    private Rect cancelButton(final Rect modal) {
        // The cancel and accept buttons split the modal width with 12 px outer margins and an 8 px
        // gap.
        return new Rect(modal.x() + 12, modal.bottom() - 34, (modal.width() - 32) / 2, 22);
    }

    private Rect acceptButton(final Rect modal) {
        final Rect cancel = cancelButton(modal);
        return new Rect(cancel.right() + 8, cancel.y(), cancel.width(), cancel.height());
    }

    /**
     * Left empty so the default screen background is not drawn; render paints its own background
     * first.
     */
    @Override
    public void renderBackground(final GuiGraphics graphics, final int mouseX, final int mouseY,
            final float partialTick) {}

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        MoveEarthUi.drawBackground(graphics, width, height);
        final NationGovernanceLayout.Layout layout = NationGovernanceLayout.calculate(width, height);
        final Rect panel = layout.panel();
        MoveEarthUi.drawPanel(graphics, panel);
        graphics.drawString(font, title, panel.x() + 14, panel.y() + 12, 0xFFFFB454, false);
        if (!layout.compact()) {
            MoveEarthUi.drawWrapped(graphics, font, detail(), panel.x() + 14, panel.y() + 31,
                panel.width() - 28, 0xFF8F9AA8);
        }
        graphics.drawString(font, font.plainSubstrByWidth(heading().getString(), panel.width() - 28),
            panel.x() + 14, panel.y() + (layout.compact() ? 34 : 66), 0xFFE8EDF3, false);
        graphics.drawString(font, font.plainSubstrByWidth(status.getString(), panel.width() - 28),
            panel.x() + 14, panel.y() + (layout.compact() ? 51 : 83), statusColor, false);

        final List<Choice> rows = choices();
        Component tooltip = null;
        // Example: 5 rows make 230 px of content, so in a 150 px list the scroll is capped at 80.
        scroll = Math.min(scroll, Math.max(0, rows.size() * 46 - layout.list().height()));
        // Clips rows that are partly scrolled out of the list area.
        graphics.enableScissor(layout.list().x(), layout.list().y(), layout.list().right(), layout.list().bottom());
        // The empty-list message is suppressed while a request is pending, so a first load shows
        // only the loading status.
        if (rows.isEmpty() && !pending) {
            MoveEarthUi.drawWrapped(graphics, font,
                Component.translatable("screen.moveearth_addtional.governance.empty"),
                layout.list().x() + 8, layout.list().y() + 8, layout.list().width() - 16, 0xFF8F9AA8);
        }
        for (int index = 0; index < rows.size(); index++) {
            final Choice choice = rows.get(index);
            final Rect row = row(layout.list(), index);
            // Skips rows entirely above or below the visible list.
            if (row.bottom() <= layout.list().y() || row.y() >= layout.list().bottom()) continue;
            // Also requires the mouse to be inside the list, because a clipped row's rectangle
            // reaches past the visible area.
            if (layout.list().contains(mouseX, mouseY) && row.contains(mouseX, mouseY)) tooltip = choice.detail();
            MoveEarthUi.drawCard(graphics, row, choice.enabled() ? 0xFF5DCBFF : 0xFF8F9AA8,
                choice.id().equals(selected), row.contains(mouseX, mouseY));
            graphics.drawString(font, font.plainSubstrByWidth(choice.title().getString(), row.width() - 18),
                row.x() + 8, row.y() + 7, choice.enabled() ? 0xFFE8EDF3 : 0xFF8F9AA8, false);
            graphics.drawString(font, font.plainSubstrByWidth(choice.detail().getString(), row.width() - 18),
                row.x() + 8, row.y() + 25, 0xFF8F9AA8, false);
        }
        graphics.disableScissor();
        MoveEarthUi.drawScrollbar(graphics, new Rect(layout.list().right() - 4, layout.list().y(), 4,
            layout.list().height()), layout.list().height(), rows.size() * 46, scroll);

        MoveEarthUi.drawButton(graphics, font, layout.back(),
            Component.translatable("screen.moveearth_addtional.nation.cancel"), 0xFF8F9AA8,
            layout.back().contains(mouseX, mouseY), !pending);
        MoveEarthUi.drawButton(graphics, font, layout.refresh(),
            Component.translatable("screen.moveearth_addtional.governance.refresh"), 0xFF5DCBFF,
            layout.refresh().contains(mouseX, mouseY), !pending);
        MoveEarthUi.drawButton(graphics, font, layout.confirm(),
            Component.translatable("screen.moveearth_addtional.governance.review"), 0xFFFFB454,
            layout.confirm().contains(mouseX, mouseY), canSubmit());
        super.render(graphics, mouseX, mouseY, partialTick);
        // No row tooltip while the modal covers the list.
        if (tooltip != null && !confirming) graphics.renderTooltip(font, tooltip, mouseX, mouseY);

        // The modal is drawn last so it sits over the panel and buttons.
        if (confirming) {
            MoveEarthUi.drawModalBackdrop(graphics, width, height);
            final Rect modal = modal();
            MoveEarthUi.drawPanel(graphics, modal);
            graphics.drawString(font, title, modal.x() + 14, modal.y() + 14, 0xFFFFB454, false);
            graphics.enableScissor(modal.x() + 12, modal.y() + 31, modal.right() - 12, modal.bottom() - 41);
            MoveEarthUi.drawWrapped(graphics, font, confirmation(), modal.x() + 14, modal.y() + 35,
                modal.width() - 28, 0xFFE8EDF3);
            graphics.disableScissor();
            MoveEarthUi.drawButton(graphics, font, cancelButton(modal),
                Component.translatable("screen.moveearth_addtional.nation.cancel"), 0xFF8F9AA8,
                cancelButton(modal).contains(mouseX, mouseY), true);
            MoveEarthUi.drawButton(graphics, font, acceptButton(modal),
                Component.translatable("screen.moveearth_addtional.nation.settings.confirm"), 0xFFFF6577,
                acceptButton(modal).contains(mouseX, mouseY), canSubmit());
        }
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        // Only the left button is handled; other buttons fall through as unhandled.
        if (button != 0) return false;
        // While the modal is open it takes every left click, including clicks outside it.
        if (confirming) {
            if (cancelButton(modal()).contains(mouseX, mouseY)) { confirming = false; }
            else if (acceptButton(modal()).contains(mouseX, mouseY) && canSubmit()) submit();
            return true;
        }
        // While pending, the main controls and the list ignore clicks.
        if (pending) return true;
        final NationGovernanceLayout.Layout layout = NationGovernanceLayout.calculate(width, height);
        if (layout.back().contains(mouseX, mouseY)) { onClose(); return true; }
        if (layout.refresh().contains(mouseX, mouseY)) { refresh(); return true; }
        if (layout.confirm().contains(mouseX, mouseY) && canSubmit()) {
            confirming = true; return true;
        }
        if (layout.list().contains(mouseX, mouseY)) {
            final List<Choice> rows = choices();
            for (int index = 0; index < rows.size(); index++) {
                if (row(layout.list(), index).contains(mouseX, mouseY)) {
                    // Clicking a disabled row clears any selection and puts that row's detail in
                    // the status line in red.
                    selected = rows.get(index).enabled() ? rows.get(index).id() : null;
                    if (!rows.get(index).enabled()) {
                        status = rows.get(index).detail();
                        statusColor = 0xFFFF6577;
                    }
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY,
            final double scrollX, final double scrollY) {
        final NationGovernanceLayout.Layout layout = NationGovernanceLayout.calculate(width, height);
        if (!confirming && layout.list().contains(mouseX, mouseY)) {
            // Each wheel step moves 23 px, half a row pitch.
            scroll = MoveEarthUi.scroll(scroll, scrollY, 23, choices().size() * 46, layout.list().height());
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(final int keyCode, final int scanCode, final int modifiers) {
        // Key code 256 is GLFW's Escape. With the modal open it only closes the modal; otherwise
        // the default handling applies.
        if (keyCode == 256 && confirming) { confirming = false; return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void tick() {
        super.tick();
        // 200 ticks is ten seconds at the normal tick rate. After that, pending is cleared so the
        // controls work again.
        if (pending && ++pendingTicks >= 200) {
            finished(Component.translatable("screen.moveearth_addtional.governance.timeout"),
                0xFFFF6577);
        }
    }

    @Override
    public void onClose() {
        // Does not call the default close. It only asks the server for the hub's overview tab.
        PacketDistributor.sendToServer(new C2S_RequestS2HubPacket(S2HubTab.OVERVIEW));
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
