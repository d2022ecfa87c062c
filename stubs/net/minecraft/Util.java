// Stand-in for Minecraft's net.minecraft.Util: the millisecond clock the game times its interface by.
// The stand-in runs its ticks faster than real time, so this clock moves with the local client's ticks
// (50 ms each), and the interface keeps time with the game.
package net.minecraft;

public final class Util {
    private static long millis;

    private Util() {
    }

    /**
     * Starts at zero and moves only by clientTicked; the game's reads System.nanoTime.
     */
    public static long getMillis() {
        return millis;
    }

    /** Stand-in only: the client ticked. */
    public static void clientTicked() {
        millis += 50L;
    }
}
