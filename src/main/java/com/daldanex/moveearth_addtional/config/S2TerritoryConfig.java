/*
 * Builds the server config spec for territory rules: the target number of capital wall layers, how
 * far the wall search reaches, the cooldown between capital relocations and the daily painting
 * uploads. Each value is read through a static getter.
 */
package com.daldanex.moveearth_addtional.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 領土の設定（サーバー）。既定値: 首都の壁は3層を目標に、核から32ブロックまで数える。首都移転の
 * 待ち時間は開放時間で7日分（1日4時間 × 72,000 tick）。絵画のアップロードは1日3枚まで。
 */
public final class S2TerritoryConfig {
    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.IntValue CAPITAL_WALL_LAYER_TARGET;
    private static final ModConfigSpec.IntValue CAPITAL_WALL_SEARCH_RANGE;
    private static final ModConfigSpec.LongValue CAPITAL_RELOCATION_COOLDOWN_TICKS;
    private static final ModConfigSpec.IntValue PAINTING_DAILY_UPLOADS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        CAPITAL_WALL_LAYER_TARGET = builder.comment("Solid layers a capital's wall should have between its core and the outside")
                .defineInRange("capitalWallLayerTarget", 3, 1, 16);
        CAPITAL_WALL_SEARCH_RANGE = builder.comment("How far from the core, in blocks, the wall is counted at most")
                .defineInRange("capitalWallSearchRange", 32, 32, 128);
        CAPITAL_RELOCATION_COOLDOWN_TICKS = builder.comment("Open-time ticks between two capital relocations of a nation")
                .defineInRange("capitalRelocationCooldownTicks", 7L * 4L * 72_000L, 0L, Long.MAX_VALUE);
        PAINTING_DAILY_UPLOADS = builder.comment("Paintings a player of a nation may upload each day (staff are not counted)")
                .defineInRange("paintingDailyUploads", 3, 0, 1000);
        SPEC = builder.build();
    }

    private S2TerritoryConfig() {
    }

    public static int capitalWallLayerTarget() {
        return CAPITAL_WALL_LAYER_TARGET.get();
    }

    public static int capitalWallSearchRange() {
        return CAPITAL_WALL_SEARCH_RANGE.get();
    }

    public static long capitalRelocationCooldownTicks() {
        return CAPITAL_RELOCATION_COOLDOWN_TICKS.get();
    }

    public static int paintingDailyUploads() {
        return PAINTING_DAILY_UPLOADS.get();
    }
}
