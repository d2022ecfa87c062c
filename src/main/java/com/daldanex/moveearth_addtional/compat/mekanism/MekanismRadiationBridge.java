/*
 * Static bridge over Mekanism's RadiationManager that reads, adds to and sets a player's dose,
 * with available() reporting whether Mekanism is loaded.
 */
package com.daldanex.moveearth_addtional.compat.mekanism;

import mekanism.common.lib.radiation.RadiationManager;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/** A player's Mekanism radiation dose, in sieverts. Mekanism's classes are touched only while it is loaded. */
public final class MekanismRadiationBridge {
    private MekanismRadiationBridge() {
    }

    public static boolean available() {
        return ModList.get().isLoaded("mekanism");
    }

    /**
     * This method and the two below call RadiationManager with no check of their own, so
     * available() must be true before any of them is used.
     */
    public static double dose(ServerPlayer player) {
        return RadiationManager.INSTANCE.getRadiation(player);
    }

    public static void radiate(ServerPlayer player, double sieverts) {
        RadiationManager.INSTANCE.radiate(player, sieverts);
    }

    public static void setDose(ServerPlayer player, double sieverts) {
        RadiationManager.INSTANCE.setRadiation(player, sieverts);
    }
}
