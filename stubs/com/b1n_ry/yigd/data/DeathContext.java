// Stand-in for YIGD's DeathContext: who died, in which level and where.
package com.b1n_ry.yigd.data;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public record DeathContext(ServerPlayer player, ServerLevel world, Vec3 deathPos) {
}
