/*
 * Exposes an explosion's action origin, level and damage source, plus a call that gates rejection
 * logging.
 */
package com.daldanex.moveearth_addtional.s2.provenance;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public interface ExplosionOrigin {
    Object moveearth$origin();

    boolean moveearth$markRejectionLogged();

    Level moveearth$level();

    DamageSource moveearth$damageSource();
}
