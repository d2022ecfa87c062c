/*
 * Builds the server config spec for balloon hull holes, for a crowding limit on physics bodies and
 * for the timed removal of bodies from crowded areas. The static block defines every value on one
 * builder and then builds SPEC. SPEC has to be registered and loaded before any getter is called,
 * since a ModConfigSpec value cannot be read before its config loads. Each getter reads its value
 * on every call instead of keeping a copy.
 */
package com.daldanex.moveearth_addtional.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 気球の穴と、Sable の物理ボディの密集の制限と、密集した残骸の片付け（サーバー）。既定値: 穴の開いた気球は
 * 3秒以上かけて抜ける。半径16ブロックに8体まで。
 * 残骸は警告から60秒後に片付け、1回の見回りで4体まで。
 */
public final class AeronauticsSwivelConfig {
    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.BooleanValue BALLOON_HOLES_ENABLED;
    private static final ModConfigSpec.DoubleValue BALLOON_LEAK_SECONDS;
    private static final ModConfigSpec.BooleanValue BODY_DENSITY_ENABLED;
    private static final ModConfigSpec.IntValue BODY_DENSITY_RADIUS;
    private static final ModConfigSpec.IntValue BODY_DENSITY_MAX;
    private static final ModConfigSpec.BooleanValue DEBRIS_CLEANUP_ENABLED;
    private static final ModConfigSpec.IntValue DEBRIS_CLEANUP_GRACE_SECONDS;
    private static final ModConfigSpec.IntValue DEBRIS_CLEANUP_MAX_PER_SWEEP;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // The key strings are what the config file stores; renaming one makes existing files lose
        // that setting.
        BALLOON_HOLES_ENABLED = builder.comment("A removed hull block makes a hole that leaks, instead of rebuilding the balloon")
                .define("balloonHolesEnabled", true);
        BALLOON_LEAK_SECONDS = builder.comment("Seconds a leaking balloon takes at least to empty")
                .defineInRange("balloonLeakSeconds", 3.0D, 0.0D, 600.0D);
        BODY_DENSITY_ENABLED = builder.comment("Refuse assemblies and splits that crowd physics bodies together")
                .define("bodyDensityEnabled", true);
        BODY_DENSITY_RADIUS = builder.comment("Horizontal radius, in blocks, of the area bodies are counted in")
                .defineInRange("bodyDensityRadius", 16, 1, 256);
        BODY_DENSITY_MAX = builder.comment("Most bodies allowed within the radius")
                .defineInRange("bodyDensityMax", 8, 1, 1024);
        DEBRIS_CLEANUP_ENABLED = builder.comment("Remove unprotected bodies from overcrowded areas")
                .define("debrisCleanupEnabled", true);
        DEBRIS_CLEANUP_GRACE_SECONDS = builder.comment("Seconds between the warning and the removal")
                .defineInRange("debrisCleanupGraceSeconds", 60, 0, 3600);
        DEBRIS_CLEANUP_MAX_PER_SWEEP = builder.comment("Most bodies removed in one sweep (every 5 seconds)")
                .defineInRange("debrisCleanupMaxPerSweep", 4, 1, 256);
        // Built only after every define, because values defined after build are not part of the
        // spec.
        SPEC = builder.build();
    }

    private AeronauticsSwivelConfig() {
    }

    public static boolean balloonHolesEnabled() {
        return BALLOON_HOLES_ENABLED.get();
    }

    public static double balloonLeakSeconds() {
        return BALLOON_LEAK_SECONDS.get();
    }

    public static boolean bodyDensityEnabled() {
        return BODY_DENSITY_ENABLED.get();
    }

    public static int bodyDensityRadius() {
        return BODY_DENSITY_RADIUS.get();
    }

    public static int bodyDensityMax() {
        return BODY_DENSITY_MAX.get();
    }

    public static boolean debrisCleanupEnabled() {
        return DEBRIS_CLEANUP_ENABLED.get();
    }

    public static int debrisCleanupGraceSeconds() {
        return DEBRIS_CLEANUP_GRACE_SECONDS.get();
    }

    public static int debrisCleanupMaxPerSweep() {
        return DEBRIS_CLEANUP_MAX_PER_SWEEP.get();
    }
}
