/*
 * A modal over a parent screen that shows the player's PvP point balance and one card per
 * PvpExchange value. The parent is re-laid out and drawn underneath, and this screen's panel is
 * drawn on top. A left click on an affordable card sends that card's index to the server and
 * closes every screen. A click outside the panel returns to the parent. The balance and item icons
 * are fixed when the screen is built.
 */
package com.daldanex.moveearth_addtional.client.pvp;

import com.daldanex.moveearth_addtional.client.HubTabs;
import com.daldanex.moveearth_addtional.client.ui.MoveEarthUi;
import com.daldanex.moveearth_addtional.client.ui.SuppressesChatOverlay;
import com.daldanex.moveearth_addtional.network.c2s.pvp.C2S_PvpExchangePacket;
import com.daldanex.moveearth_addtional.pvp.reward.PvpExchange;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PvpExchangeScreen extends Screen implements SuppressesChatOverlay {

    private static final int WIDTH = 320;
    private static final int HEIGHT = 92;
    /**
     * Cards are stacked with a 6 px gap, so card i starts at top + 34 + i * 50.
     */
    private static final int CARD_HEIGHT = 44;

    private final Screen parent;
    /**
     * A snapshot taken when the screen opens; it does not change while the screen is shown.
     */
    private final int points;
    /**
     * Indexed in the same order as PvpExchange.values(), filled once in the constructor.
     */
    private final ItemStack[] icons;

    public PvpExchangeScreen(Screen parent, int points) {
        super(Component.literal("ポイント交換"));
        this.parent = parent;
        this.points = points;
        PvpExchange[] values = PvpExchange.values();
        icons = new ItemStack[values.length];
        for (int index = 0; index < values.length; index++) {
            icons[index] = values[index].stack();
        }
    }

    @Override
    protected void init() {
        HubTabs.fit(this, 590, 340);
        if (parent != null) {
            // The parent gets the same size so its layout lines up when it is drawn behind the
            // modal.
            parent.init(minecraft, width, height);
        }
        super.init();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the modal is open.
        return false;
    }

    /**
     * Left empty so the default background is not drawn; render paints the parent and its own
     * backdrop instead.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    private int left() {
        return (width - WIDTH) / 2;
    }

    private int top() {
        return (height - HEIGHT) / 2;
    }

    private MoveEarthUi.Rect card(int index) {
        return new MoveEarthUi.Rect(
                left() + 12, top() + 34 + index * (CARD_HEIGHT + 6), WIDTH - 24, CARD_HEIGHT);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (parent != null) {
            // Mouse coordinates of -1 keep the parent from showing hover effects under the modal.
            parent.render(graphics, -1, -1, partialTick);
        }
        MoveEarthUi.drawModalBackdrop(graphics, width, height);
        MoveEarthUi.drawPanel(graphics, new MoveEarthUi.Rect(left(), top(), WIDTH, HEIGHT));
        graphics.drawString(
                font, title, left() + 12, top() + 12, 0xFFE8EDF3, false);
        String balance = points + " PvP PT";
        graphics.drawString(
                font,
                balance,
                left() + WIDTH - 12 - font.width(balance),
                top() + 12,
                0xFFFFB454,
                false);

        PvpExchange[] values = PvpExchange.values();
        for (int index = 0; index < values.length; index++) {
            PvpExchange exchange = values[index];
            MoveEarthUi.Rect rect = card(index);
            // Affordability sets the border and text colours, and hover highlighting only applies
            // to cards the player can afford.
            boolean affordable = points >= exchange.cost();
            MoveEarthUi.drawCard(graphics, rect, affordable ? 0xFFFFB454 : 0xFF4A515B, false,
                    affordable && rect.contains(mouseX, mouseY));
            graphics.renderItem(icons[index], rect.x() + 10, rect.y() + 14);
            graphics.drawString(font, exchange.displayName(), rect.x() + 34,
                    rect.y() + 10, affordable ? 0xFFE8EDF3 : 0xFF8F9AA8, false);
            String cost = exchange.cost() + "pt";
            graphics.drawString(font, cost, rect.right() - 12 - font.width(cost),
                    rect.y() + 10, affordable ? 0xFFFFB454 : 0xFF8F9AA8, false);
            // Every card shows the same subtitle.
            graphics.drawString(
                    font,
                    "着火済み。Createの加熱にすぐ使える",
                    rect.x() + 34,
                    rect.y() + 25,
                    0xFF8F9AA8,
                    false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button picks cards or closes the screen; other buttons get the default
        // handling.
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        PvpExchange[] values = PvpExchange.values();
        for (int index = 0; index < values.length; index++) {
            if (card(index).contains(mouseX, mouseY)) {
                if (points >= values[index].cost()) {
                    // The server receives the card's position in values(), so both sides must
                    // share the enum order.
                    PacketDistributor.sendToServer(new C2S_PvpExchangePacket(index));
                    minecraft.setScreen(null);
                }
                // A click on an unaffordable card is still consumed, so it never reaches the
                // outside-click check.
                return true;
            }
        }

        // パネル外のクリックで親画面へ戻る
        if (!new MoveEarthUi.Rect(left(), top(), WIDTH, HEIGHT).contains(mouseX, mouseY)) {
            onClose();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        // Returns to the parent rather than closing everything; with a null parent this closes all
        // screens.
        minecraft.setScreen(parent);
    }
}
