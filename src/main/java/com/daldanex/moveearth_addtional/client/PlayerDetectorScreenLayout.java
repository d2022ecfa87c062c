/*
 * Computes the fixed layout of the player detector screen and the pure helpers that turn upkeep
 * timestamps into a running state, colour, text and progress ratio. All methods are static and
 * stateless. The screen calls calculate with the current screen size wherever it draws or
 * hit-tests, and it passes the server's timestamps plus the current wall-clock time to the state
 * helpers. stopped is the base test that warmingUp, stateColor, stateText and progressRatio all
 * check first.
 */
package com.daldanex.moveearth_addtional.client;

import com.daldanex.moveearth_addtional.block.entity.PlayerDetectorBlockEntity;
import com.daldanex.moveearth_addtional.client.ui.MoveEarthUi.Rect;

import java.util.Locale;

public final class PlayerDetectorScreenLayout {
    /**
     * These act both as the target size given to ScreenFit and as the upper bounds on the panel
     * size in calculate.
     */
    public static final int FIT_WIDTH = 420;
    public static final int FIT_HEIGHT = 228;

    private static final int PAD = 14;
    private static final int HEADER_HEIGHT = 36;
    private static final int OWNER_CARD_HEIGHT = 48;
    private static final int UPKEEP_CARD_HEIGHT = 68;
    private static final int NAME_CARD_HEIGHT = 48;
    private static final int CARD_GAP = 5;

    private PlayerDetectorScreenLayout() {}

    /**
     * Every rectangle is in absolute screen coordinates and is rebuilt on each call.
     */
    public record Layout(
        Rect panel,
        Rect close,
        Rect ownerCard,
        Rect upkeepCard,
        Rect progressBar,
        Rect payButton,
        Rect nameCard,
        Rect nameInput,
        Rect saveButton,
        Rect resetButton
    ) {}

    public static Layout calculate(int screenWidth, int screenHeight) {
        // The panel is capped at 420 and floored at 304, yet never wider than the screen. A
        // 480-wide screen gives 420 with left 30, 320 gives 304 with left 8, and 300 gives 300
        // with left 0.
        int panelWidth = Math.min(screenWidth, Math.min(FIT_WIDTH, Math.max(304, screenWidth - 16)));
        int panelHeight = Math.min(screenHeight, Math.min(FIT_HEIGHT, Math.max(216, screenHeight - 12)));
        int left = Math.max(0, (screenWidth - panelWidth) / 2);
        int top = Math.max(0, (screenHeight - panelHeight) / 2);
        Rect panel = new Rect(left, top, panelWidth, panelHeight);
        Rect close = new Rect(panel.right() - 28, panel.y() + 8, 20, 20);

        int cardX = panel.x() + PAD;
        int cardWidth = panel.width() - PAD * 2;
        // The three cards stack below the header: 36 + 48 + 5 + 68 + 5 + 48 = 210, which fits
        // within the minimum panel height of 216.
        Rect ownerCard = new Rect(cardX, panel.y() + HEADER_HEIGHT, cardWidth, OWNER_CARD_HEIGHT);
        Rect upkeepCard = new Rect(cardX, ownerCard.bottom() + CARD_GAP, cardWidth, UPKEEP_CARD_HEIGHT);
        // The pay button takes a third of the card width, limited to between 104 and 138. A
        // 392-wide card gives 130, and the progress bar fills the space up to 10 pixels left of
        // the button, with a minimum of 72.
        int payWidth = Math.min(138, Math.max(104, cardWidth / 3));
        Rect payButton = new Rect(upkeepCard.right() - payWidth - 10, upkeepCard.y() + 23, payWidth, 22);
        int barWidth = Math.max(72, payButton.x() - (upkeepCard.x() + 12) - 10);
        Rect progressBar = new Rect(upkeepCard.x() + 12, upkeepCard.y() + 49, barWidth, 5);

        Rect nameCard = new Rect(cardX, upkeepCard.bottom() + CARD_GAP, cardWidth, NAME_CARD_HEIGHT);
        int resetWidth = 78;
        int saveWidth = 60;
        int buttonGap = 6;
        int inputY = nameCard.y() + 21;
        // The name row is laid out from right to left. With a 392-wide card, reset starts at panel
        // x + 318, save at panel x + 252, and the input gets the remaining 220 pixels.
        Rect resetButton = new Rect(nameCard.right() - resetWidth - 10, inputY, resetWidth, 20);
        Rect saveButton = new Rect(resetButton.x() - saveWidth - buttonGap, inputY, saveWidth, 20);
        int inputWidth = Math.max(72, saveButton.x() - (nameCard.x() + 12) - buttonGap);
        Rect nameInput = new Rect(nameCard.x() + 12, inputY, inputWidth, 20);
        return new Layout(
            panel,
            close,
            ownerCard,
            upkeepCard,
            progressBar,
            payButton,
            nameCard,
            nameInput,
            saveButton,
            resetButton
        );
    }

    public static boolean stopped(boolean active, long nextPaymentTime, long now) {
        // Reaching the payment time exactly already counts as stopped.
        return !active || now >= nextPaymentTime;
    }

    // A placed detector needs 20 minutes (1,200,000 ms) before it starts working
    public static boolean warmingUp(boolean active, long placedTime, long nextPaymentTime, long now) {
        return !stopped(active, nextPaymentTime, now) && now < placedTime + PlayerDetectorBlockEntity.WARMUP_MILLIS;
    }

    public static int stateColor(boolean active, long placedTime, long nextPaymentTime, long now) {
        if (stopped(active, nextPaymentTime, now)) return 0xFFFF6577;
        return warmingUp(active, placedTime, nextPaymentTime, now) ? 0xFFFFB454 : 0xFF68E09B;
    }

    public static String stateText(boolean active, long placedTime, long nextPaymentTime, long now) {
        if (stopped(active, nextPaymentTime, now)) {
            // Active means the payment period ran out, and inactive means upkeep was not paid. The
            // warmup countdown takes priority over the payment countdown.
            return active ? "停止中（期限切れ）" : "停止中（維持費未払い）";
        }
        long warmupRemaining = placedTime + PlayerDetectorBlockEntity.WARMUP_MILLIS - now;
        if (warmupRemaining > 0L) return String.format(Locale.ROOT, "起動準備中（作動まで %s）", clock(warmupRemaining));
        return String.format(Locale.ROOT, "稼働中（次回引き落としまで %s）", clock(nextPaymentTime - now));
    }

    public static float progressRatio(boolean active, long placedTime, long nextPaymentTime, long now, long cycleMillis) {
        if (stopped(active, nextPaymentTime, now)) return 0.0F;
        long warmupRemaining = placedTime + PlayerDetectorBlockEntity.WARMUP_MILLIS - now;
        if (warmupRemaining > 0L) {
            // During warmup the bar fills from 0 up to 1. If the placement time lies in the
            // future, the elapsed time is floored at 0.
            long elapsed = Math.max(0L, PlayerDetectorBlockEntity.WARMUP_MILLIS - warmupRemaining);
            return clamp01(elapsed / (float) PlayerDetectorBlockEntity.WARMUP_MILLIS);
        }
        long remaining = Math.max(0L, nextPaymentTime - now);
        // After warmup the bar drains as the payment time approaches. The divisor is at least 1 so
        // a zero cycle cannot divide by zero.
        return clamp01((float) remaining / Math.max(1L, cycleMillis));
    }

    public static String upkeepSummaryText(long cost, int cycleHours) {
        return String.format(
            Locale.ROOT,
            "維持費: %d時間ごとに %d TC（半径%.0fm検知）",
            cycleHours,
            cost,
            PlayerDetectorBlockEntity.RANGE
        );
    }

    /**
     * Formats a duration as H:MM:SS without wrapping the hours. For example, 3,725,000 ms gives
     * "1:02:05", 90,000 s gives "25:00:00", and negative input gives "0:00:00".
     */
    public static String clock(long millis) {
        long seconds = Math.max(0L, millis / 1000L);
        return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600L, seconds / 60L % 60L, seconds % 60L);
    }

    public static String money(long amount) {
        // The US locale fixes comma grouping, so 1234567 gives "1,234,567 TC".
        return String.format(Locale.US, "%,d TC", amount);
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
