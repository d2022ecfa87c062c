/*
 * Builds the server config spec for two Mekanism balance values, the hourly dose per carried
 * uranium ingot and the share of the dose kept per second in clean water, and reads each through a
 * static getter.
 */
package com.daldanex.moveearth_addtional.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Mekanism の釣り合い（サーバー）。既定値: 持ち歩くウラン1インゴットにつき1時間で0.1 mSv。バケツで置いた
 * きれいな水に入ると、被曝量は1秒ごとに半分になる（1以上で除染しない）。
 */
public final class MekanismBalanceConfig {
    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.DoubleValue CARRIED_URANIUM_DOSE_PER_HOUR;
    private static final ModConfigSpec.DoubleValue CLEAN_WATER_KEPT_PER_SECOND;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        CARRIED_URANIUM_DOSE_PER_HOUR = builder.comment("Dose, in sieverts, that each carried uranium ingot adds in an hour")
                .defineInRange("carriedUraniumDosePerHour", 0.0001D, 0.0D, 1.0D);
        CLEAN_WATER_KEPT_PER_SECOND = builder.comment("Part of the dose kept after each second in clean water; 1 turns washing off")
                .defineInRange("cleanWaterKeptPerSecond", 0.5D, 0.0D, 1.0D);
        SPEC = builder.build();
    }

    private MekanismBalanceConfig() {
    }

    public static double carriedUraniumDosePerHour() {
        return CARRIED_URANIUM_DOSE_PER_HOUR.get();
    }

    public static double cleanWaterKeptPerSecond() {
        return CLEAN_WATER_KEPT_PER_SECOND.get();
    }
}
