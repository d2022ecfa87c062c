// Stand-in for Mekanism's radiation manager, as far as the mod's bridge asks it: each living entity's
// radiation dose in sieverts, kept with the entity's data so it lasts across restarts. (The real mod
// also decays the dose and harms the entity; nothing here needs that.)
package mekanism.common.lib.radiation;

import net.minecraft.world.entity.LivingEntity;

public final class RadiationManager {
    public static final RadiationManager INSTANCE = new RadiationManager();
    private static final String DOSE = "mekanism:radiation";

    private RadiationManager() {
    }

    public double getRadiation(LivingEntity entity) {
        return entity.getPersistentData().getDouble(DOSE);
    }

    public void radiate(LivingEntity entity, double sieverts) {
        setRadiation(entity, getRadiation(entity) + sieverts);
    }

    public void setRadiation(LivingEntity entity, double sieverts) {
        entity.getPersistentData().putDouble(DOSE, Math.max(0.0, sieverts));
    }
}
