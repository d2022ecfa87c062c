/*
 * Narrows an entity or a damage source to a ServerPlayer that is not a FakePlayer and returns null
 * otherwise, so callers can treat a non-null result as a person.
 */
package com.daldanex.moveearth_addtional.s2.combat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.util.FakePlayer;

/** 人が操作しているプレイヤーだけを取り出す。機械や自動化の偽プレイヤーは null になる。 */
public final class RealPlayers {
    private RealPlayers() {
    }

    public static ServerPlayer real(Entity entity) {
        // A null entity fails the instanceof test and also gives null.
        return entity instanceof ServerPlayer player && !(player instanceof FakePlayer) ? player : null;
    }

    /** Who caused the damage: the shooter of a projectile, not the projectile. */
    public static ServerPlayer attacker(DamageSource source) {
        return real(source.getEntity());
    }
}
