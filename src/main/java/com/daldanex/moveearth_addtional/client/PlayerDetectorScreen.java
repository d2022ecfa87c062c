/*
 * Shows a client-side management screen for one player detector block, built from a server state
 * packet and refreshed in place by update when a newer packet for the same position arrives. All
 * geometry comes from PlayerDetectorScreenLayout.calculate, which is recomputed in init, render
 * and mouseClicked, so drawn rectangles and click tests always agree. Players with manage rights
 * get a name field, save and reset buttons and a pay-to-restart button, and each action sends a
 * client-to-server packet. A status toast is shared by the constructor, update, saveName and
 * mouseClicked, and tick counts it down.
 */
package com.daldanex.moveearth_addtional.client;

import com.daldanex.moveearth_addtional.block.entity.PlayerDetectorBlockEntity;
import com.daldanex.moveearth_addtional.client.ui.MoveEarthTextField;
import com.daldanex.moveearth_addtional.client.ui.MoveEarthUi;
import com.daldanex.moveearth_addtional.client.ui.ScreenFit;
import com.daldanex.moveearth_addtional.client.ui.SuppressesChatOverlay;
import com.daldanex.moveearth_addtional.detector.DetectorNamePolicy;
import com.daldanex.moveearth_addtional.network.c2s.other.C2S_ConfigurePaymentPacket;
import com.daldanex.moveearth_addtional.network.c2s.other.C2S_SetDetectorNamePacket;
import com.daldanex.moveearth_addtional.network.s2c.other.S2C_DetectorStatePacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

@OnlyIn(Dist.CLIENT)
public class PlayerDetectorScreen extends Screen implements SuppressesChatOverlay {
    /**
     * 100 ticks is five seconds at the normal 20 ticks per second. The in-progress toasts use a
     * shorter 40 ticks.
     */
    private static final int TOAST_DURATION_TICKS = 100;
    /**
     * The latest server snapshot for this block. It is replaced only by update, and only with a
     * packet for the same position.
     */
    private S2C_DetectorStatePacket state;
    /**
     * This is null whenever the player cannot manage the block, so a null check doubles as a
     * permission check in the helpers below.
     */
    private MoveEarthTextField nameInput;
    private String status = "";
    private int statusColor = 0xFF8F9AA8;
    /**
     * The toast is drawn only while this is above zero and status is non-empty.
     */
    private int toastTicks = 0;

    public PlayerDetectorScreen(S2C_DetectorStatePacket state) {
        super(Component.literal("プレイヤー検知ブロック"));
        this.state = state;
        // A message carried by the opening packet, such as the result of an action, is shown as a
        // toast right away.
        if (!state.message().isEmpty()) {
            this.status = state.message();
            this.statusColor = state.success() ? 0xFF68E09B : 0xFFFF6577;
            this.toastTicks = TOAST_DURATION_TICKS;
        }
    }

    public void update(S2C_DetectorStatePacket next) {
        // Packets for any other detector are ignored, so an open screen never switches to another
        // block.
        if (!next.pos().equals(state.pos())) return;
        // Keep an unsaved name the user is typing, unless the server changed the name meanwhile
        String typing = nameInput != null && !nameInput.getValue().equals(state.name()) && next.name().equals(state.name()) ? nameInput.getValue() : null;
        state = next;
        if (!next.message().isEmpty()) {
            status = next.message();
            statusColor = next.success() ? 0xFF68E09B : 0xFFFF6577;
            toastTicks = TOAST_DURATION_TICKS;
        }
        // Rebuilding re-runs init, which resets the field to the saved name and may create or drop
        // it if manage rights changed. That is why the kept text is restored afterwards and the
        // null check is repeated.
        rebuildWidgets();
        if (typing != null && nameInput != null) nameInput.setValue(typing);
    }

    @Override
    protected void init() {
        // The fit is applied before the layout is calculated so that the layout uses the fitted
        // width and height.
        ScreenFit.fit(this, PlayerDetectorScreenLayout.FIT_WIDTH, PlayerDetectorScreenLayout.FIT_HEIGHT);
        super.init();
        PlayerDetectorScreenLayout.Layout layout = PlayerDetectorScreenLayout.calculate(width, height);
        if (state.canManage()) {
            // The field is created only for managers and placed at the layout's nameInput
            // rectangle, which lies inside the name card.
            nameInput = new MoveEarthTextField(font, layout.nameInput(), Component.literal("検知ブロック名称"))
                .focusBorder(0xFFFFB454);
            nameInput.setMaxLength(DetectorNamePolicy.MAX_LENGTH);
            nameInput.setValue(state.name());
            nameInput.setHint(Component.literal("名称未設定"));
            addRenderableWidget(nameInput);
        } else {
            nameInput = null;
        }
    }

    /**
     * Validation runs on the client first. An invalid name shows the policy's error for the full
     * toast time and sends nothing, while a valid one sends the normalized form with the block
     * position. A later state packet that carries a message replaces the saving toast.
     */
    private void saveName(String value) {
        DetectorNamePolicy.Validation validation = DetectorNamePolicy.validate(value);
        if (!validation.valid()) {
            status = validation.errorMessage();
            statusColor = 0xFFFF6577;
            toastTicks = TOAST_DURATION_TICKS;
            return;
        }
        status = "保存しています…";
        statusColor = 0xFFFFB454;
        toastTicks = 40;
        PacketDistributor.sendToServer(new C2S_SetDetectorNamePacket(state.pos(), validation.normalized()));
    }

    /**
     * Restarting is offered only when the block is stopped, meaning it is inactive or past its
     * payment time, and the player can manage it.
     */
    private boolean canPayToRestart(long now) {
        return state.canManage()
            && PlayerDetectorScreenLayout.stopped(state.active(), state.nextPaymentTime(), now);
    }

    private boolean canSaveName() {
        return state.canManage() && nameInput != null;
    }

    /**
     * Reset is enabled if either the saved name or the unsaved field text is non-empty, so it
     * stays clickable while the player has cleared or changed the field but not yet saved.
     */
    private boolean canResetName() {
        if (!state.canManage()) return false;
        String currentInput = nameInput != null ? nameInput.getValue() : "";
        return !state.name().isEmpty() || !currentInput.isEmpty();
    }

    /**
     * Left empty because render paints the backdrop itself before drawing the panel.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        MoveEarthUi.drawBackground(graphics, width, height);
        PlayerDetectorScreenLayout.Layout layout = PlayerDetectorScreenLayout.calculate(width, height);
        MoveEarthUi.Rect panel = layout.panel();
        MoveEarthUi.drawPanel(graphics, panel);

        String displayName = state.name().isBlank() ? "名称未設定" : state.name();
        BlockPos pos = state.pos();
        // The title is cut to the space between the panel's left padding and the close button.
        // With a 420-wide panel that is 420 - 28 - 24 = 368 pixels.
        graphics.drawString(
            font,
            font.plainSubstrByWidth(
                "プレイヤー検知ブロック「" + displayName + "」",
                layout.close().x() - panel.x() - 24
            ),
            panel.x() + 16,
            panel.y() + 10,
            0xFFE8EDF3,
            false
        );
        String subtitle = String.format(
            "座標 %d, %d, %d  •  検知半径 %.0fm",
            pos.getX(),
            pos.getY(),
            pos.getZ(),
            PlayerDetectorBlockEntity.RANGE
        );
        graphics.drawString(font, subtitle, panel.x() + 16, panel.y() + 22, 0xFF8F9AA8, false);

        MoveEarthUi.drawClose(graphics, font, layout.close(), layout.close().contains(mouseX, mouseY));

        MoveEarthUi.Rect ownerCard = layout.ownerCard();
        MoveEarthUi.drawCard(graphics, ownerCard, 0xFF5DCBFF, true, false);
        String ownerBadge = state.nationOwned() ? "国家所有" : "個人所有";
        graphics.drawString(font, ownerBadge, ownerCard.x() + 12, ownerCard.y() + 6, 0xFF5DCBFF, false);
        // The owner name starts 10 pixels after the measured width of the badge, so it never
        // overlaps the badge whichever label is shown.
        int ownerNameX = ownerCard.x() + 12 + font.width(ownerBadge) + 10;
        graphics.drawString(font, state.owner(), ownerNameX, ownerCard.y() + 6, 0xFFE8EDF3, false);
        MoveEarthUi.drawWrapped(
            graphics,
            font,
            Component.literal(state.nationOwned()
                ? "侵入警告はオンラインの国民全員に届きます。同盟国のメンバーは訪問者として扱い、警告しません。"
                : "侵入警告は所有者だけに届きます。国家に加入すると、この検知ブロックは国家の所有に移行します。"),
            ownerCard.x() + 12,
            ownerCard.y() + 19,
            ownerCard.width() - 24,
            0xFF8F9AA8
        );

        // Wall-clock time is compared with the server's timestamps every frame, so the state text,
        // colour and bar advance without new packets.
        long now = System.currentTimeMillis();
        int stateColor = PlayerDetectorScreenLayout.stateColor(state.active(), state.placedTime(), state.nextPaymentTime(), now);
        MoveEarthUi.Rect upkeepCard = layout.upkeepCard();
        MoveEarthUi.drawCard(graphics, upkeepCard, stateColor, true, false);
        graphics.drawString(
            font,
            "稼働状態: " + PlayerDetectorScreenLayout.stateText(state.active(), state.placedTime(), state.nextPaymentTime(), now),
            upkeepCard.x() + 12,
            upkeepCard.y() + 7,
            stateColor,
            false
        );
        graphics.drawString(
            font,
            PlayerDetectorScreenLayout.upkeepSummaryText(state.upkeepCost(), state.upkeepCycleHours()),
            upkeepCard.x() + 12,
            upkeepCard.y() + 21,
            0xFF8F9AA8,
            false
        );
        graphics.drawString(
            font,
            (state.nationOwned() ? "国庫残高: " : "口座残高: ") + PlayerDetectorScreenLayout.money(state.balance()),
            upkeepCard.x() + 12,
            upkeepCard.y() + 34,
            0xFFE8EDF3,
            false
        );

        MoveEarthUi.Rect bar = layout.progressBar();
        graphics.fill(bar.x(), bar.y(), bar.right(), bar.bottom(), 0xFF0C1015);
        // The cycle is converted from hours to milliseconds. For example, 24 hours gives
        // 86,400,000 ms, and 12 hours left then fills half the bar.
        float ratio = PlayerDetectorScreenLayout.progressRatio(
            state.active(),
            state.placedTime(),
            state.nextPaymentTime(),
            now,
            state.upkeepCycleHours() * 60L * 60L * 1_000L
        );
        int fillWidth = Math.round(bar.width() * ratio);
        // A zero-width fill is skipped, which happens while the block is stopped because the ratio
        // is then 0.
        if (fillWidth > 0) graphics.fill(bar.x(), bar.y(), bar.x() + fillWidth, bar.bottom(), stateColor);
        MoveEarthUi.drawBorder(graphics, bar, 0xFF354150);

        if (!state.canManage()) {
            graphics.drawString(
                font,
                "※ 再開と名称変更には拠点操作または国庫管理の権限が必要です",
                upkeepCard.x() + 12,
                upkeepCard.y() + 56,
                0xFF8F9AA8,
                false
            );
        }

        MoveEarthUi.Rect payRect = layout.payButton();
        boolean payEnabled = canPayToRestart(now);
        // While running, the button shows a plain running label and stays disabled. The cost is
        // shown only when a restart is possible.
        String payLabel = PlayerDetectorScreenLayout.stopped(state.active(), state.nextPaymentTime(), now)
            ? (state.nationOwned() ? "国庫で再開 (" + state.upkeepCost() + " TC)" : "支払って再開 (" + state.upkeepCost() + " TC)")
            : "稼働中";
        MoveEarthUi.drawButton(
            graphics,
            font,
            payRect,
            Component.literal(payLabel),
            payEnabled ? 0xFF68E09B : 0xFF5DCBFF,
            payEnabled && payRect.contains(mouseX, mouseY),
            payEnabled
        );

        MoveEarthUi.Rect nameCard = layout.nameCard();
        MoveEarthUi.drawCard(graphics, nameCard, 0xFFFFB454, true, false);
        graphics.drawString(
            font,
            "名称（最大32文字・侵入警告に表示）",
            nameCard.x() + 12,
            nameCard.y() + 7,
            0xFFFFB454,
            false
        );
        if (state.canManage()) {
            MoveEarthUi.Rect saveRect = layout.saveButton();
            // The enabled flags come from the same predicates that mouseClicked checks, so a
            // button drawn as disabled also ignores clicks.
            boolean saveEnabled = canSaveName();
            MoveEarthUi.drawButton(
                graphics,
                font,
                saveRect,
                Component.literal("保存"),
                0xFFFFB454,
                saveEnabled && saveRect.contains(mouseX, mouseY),
                saveEnabled
            );
            MoveEarthUi.Rect resetRect = layout.resetButton();
            boolean resetEnabled = canResetName();
            MoveEarthUi.drawButton(
                graphics,
                font,
                resetRect,
                Component.literal("未設定に戻す"),
                0xFF8F9AA8,
                resetEnabled && resetRect.contains(mouseX, mouseY),
                resetEnabled
            );
        } else {
            graphics.drawString(font, displayName, nameCard.x() + 12, nameCard.y() + 25, 0xFFE8EDF3, false);
        }

        // Widgets, such as the text field, are drawn after the custom panel so they appear on top,
        // and the toast is drawn last so it covers everything.
        super.render(graphics, mouseX, mouseY, partialTick);
        if (toastTicks > 0 && !status.isEmpty()) {
            MoveEarthUi.drawToast(graphics, font, width, height, Component.literal(status), statusColor);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only button 0, the left button, triggers actions. The close button is tested first.
        if (button == 0) {
            PlayerDetectorScreenLayout.Layout layout = PlayerDetectorScreenLayout.calculate(width, height);
            if (layout.close().contains(mouseX, mouseY)) {
                onClose();
                return true;
            }
            long now = System.currentTimeMillis();
            if (canPayToRestart(now) && layout.payButton().contains(mouseX, mouseY)) {
                status = "維持費の支払いを送信しています…";
                statusColor = 0xFFFFB454;
                toastTicks = 40;
                // Only the position is sent, and the cost is not. The screen does not change state
                // until a new state packet arrives through update.
                PacketDistributor.sendToServer(new C2S_ConfigurePaymentPacket(state.pos()));
                return true;
            }
            if (canSaveName() && layout.saveButton().contains(mouseX, mouseY)) {
                saveName(nameInput.getValue());
                return true;
            }
            if (canResetName() && layout.resetButton().contains(mouseX, mouseY)) {
                // The field is cleared as well, and the empty value goes through saveName so it
                // passes the same validation and packet path as a typed name.
                if (nameInput != null) nameInput.setValue("");
                saveName("");
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 257 = Enter, 335 = numpad Enter
        if (nameInput != null && nameInput.isFocused()
            && (keyCode == 257 || keyCode == 335)) {
            saveName(nameInput.getValue());
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void tick() {
        super.tick();
        // This runs once per client tick, so the toast durations above count in ticks.
        if (toastTicks > 0) toastTicks--;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }
}
