package com.daldanex.moveearth_addtional.pvp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** PvP の試合。参加中のプレイヤーは国の規則（休戦、領土の保護）の外にいる。 */
public final class PvpMatchManager {
    public static final PvpMatchManager INSTANCE = new PvpMatchManager();
    /** The dimension PvP matches are fought in, apart from the nations' world. */
    public static final ResourceKey<Level> ARENA = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("moveearth_addtional", "pvp_arena"));

    private final Set<UUID> participants = new HashSet<>();

    private PvpMatchManager() {
    }

    public boolean isActive(ServerPlayer player) {
        return participants.contains(player.getUUID());
    }
}
