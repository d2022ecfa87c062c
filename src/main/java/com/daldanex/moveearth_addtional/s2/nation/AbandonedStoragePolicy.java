/*
 * Time arithmetic for abandoned storage: open() says whether the grace period since the first-lost
 * time has ended, and remaining() says how much of it is left.
 */
package com.daldanex.moveearth_addtional.s2.nation;

/** 領土の外に残された倉庫の開放判定。逸失から4時間(288000 tick)経過で開放 */
public final class AbandonedStoragePolicy {
    public static final int GRACE_OPEN_HOURS = 4;
    public static final long GRACE_OPEN_TICKS = GRACE_OPEN_HOURS * 72_000L;

    private AbandonedStoragePolicy() {
    }

    /** lostAt が 0 以下は未逸失。それ以外は now が GRACE_OPEN_TICKS 以上経過で中身を取り出し解禁 */
    public static boolean open(long lostAt, long now) {
        return lostAt > 0L && now - lostAt >= GRACE_OPEN_TICKS;
    }

    /** 開放までの残り ticks。未逸失か開放済なら 0 */
    public static long remaining(long lostAt, long now) {
        if (lostAt <= 0L) {
            return 0L;
        }
        // Example: lostAt 1000 and now 100000 leave 189000. From now 289000 on the result is 0,
        // which is when open() turns true.
        return Math.max(0L, lostAt + GRACE_OPEN_TICKS - now);
    }
}
