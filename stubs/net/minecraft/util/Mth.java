// Stand-in for Minecraft's net.minecraft.util.Mth: the game's small maths helpers the mod uses.
package net.minecraft.util;

public final class Mth {
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);

    private Mth() {
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float sin(float radians) {
        // Exact here; Minecraft's Mth.sin reads a lookup table.
        return (float) Math.sin(radians);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    /** The same angle, between -180 and 180 degrees. */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }
}
