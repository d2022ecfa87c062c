/*
 * Pure rules for nation tax. Percentages are clamped to 0..30, and each payout splits into tax and
 * net, with the fractional tax carried between payouts. A rate raise is allowed only once the
 * cooldown since the last raise has passed.
 */
package com.daldanex.moveearth_addtional.s2.nation;

/**
 * 国税の計算。切り捨てで出た端数は carry として次回へ繰り越す
 */
public final class NationTaxPolicy {
    public static final int MAX_PERCENT = 30;
    /** 税率を引き上げてから次に引き上げられるまでの間隔（24時間） */
    public static final long RAISE_COOLDOWN_MILLIS = 24L * 60L * 60L * 1000L;

    private NationTaxPolicy() {
    }

    /**
     * 支給一回の内訳。tax が国へ納める額、net が手取り、carry が次回へ繰り越す端数(0..99)
     */
    public record Split(int tax, int net, int carry) {
    }

    public static int clamp(int percent) {
        return Math.max(0, Math.min(MAX_PERCENT, percent));
    }

    /** award を税と手取りに分ける。award が 0 以下か税率が 0 なら carry はそのまま */
    public static Split split(int award, int percent, int carry) {
        if (award <= 0) {
            return new Split(0, Math.max(0, award), clampCarry(carry));
        }
        int rate = clamp(percent);
        if (rate == 0) {
            return new Split(0, award, clampCarry(carry));
        }
        // long keeps award times rate from overflowing. Example: award 7 at 15% with carry 90
        // gives owed 195, tax 1, net 6, carry 95.
        long owed = (long) award * rate + clampCarry(carry);
        // With rate at most 30 and carry at most 99, owed / 100 never exceeds award, so the new
        // carry stays within 0..99.
        int tax = (int) Math.min(award, owed / 100);
        return new Split(tax, award - tax, (int) (owed - (long) tax * 100));
    }

    /** 引き下げは即時、引き上げはクールダウン経過後のみ。範囲(0..MAX_PERCENT)外と据え置きは不可 */
    public static boolean mayChange(int current, int requested, long lastRaisedAt, long now) {
        if (requested < 0 || requested > MAX_PERCENT || requested == current) {
            return false;
        }
        return requested < current || lastRaisedAt <= 0 || now - lastRaisedAt >= RAISE_COOLDOWN_MILLIS;
    }

    /** 次に引き上げられるまでの残り分（切り上げ）。0 なら今すぐ可 */
    public static long raiseWaitMinutes(long lastRaisedAt, long now) {
        if (lastRaisedAt <= 0) {
            return 0;
        }
        long left = lastRaisedAt + RAISE_COOLDOWN_MILLIS - now;
        // Rounds up, so 90,000 ms left gives 2 minutes.
        return left <= 0 ? 0 : (left + 60_000L - 1) / 60_000L;
    }

    private static int clampCarry(int carry) {
        return Math.max(0, Math.min(99, carry));
    }
}
