/*
 * Wraps the player list's ordering and name display with nation data, reading each player's entry
 * from NationNameplateClientState by profile id. active() is re-evaluated on every comparison and
 * decoration, so a config toggle or a PvP match starting takes effect without rebuilding the
 * comparator. While inactive, both methods return the original behaviour. While active, spectators
 * sort last, then players group by NationTabOrder.group and then by prefix ignoring case, and the
 * original comparator breaks remaining ties.
 */
package com.daldanex.moveearth_addtional.client;

import com.daldanex.moveearth_addtional.client.pvp.PvpClientState;
import com.daldanex.moveearth_addtional.config.ClientDisplayConfig;
import com.daldanex.moveearth_addtional.network.s2c.nation.S2C_NationNameplatesPacket;
import com.daldanex.moveearth_addtional.s2.nation.NationTabOrder;

import java.util.Comparator;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

/**
 * Nation-based ordering and name prefixes for the standard (Tab) player list,
 * active when enabled in the client config and no PvP match is running.
 */
public final class NationTabList {
    private NationTabList() {}

    private static boolean active() {
        return ClientDisplayConfig.NATION_TABLIST.get() && !PvpClientState.isMatchActive();
    }

    public static Comparator<PlayerInfo> order(Comparator<PlayerInfo> original) {
        // Non-spectators key 0 and spectators key 1, so spectators fall to the end.
        Comparator<PlayerInfo> spectatorAtEnd =
                Comparator.comparingInt(info -> info.getGameMode() == GameType.SPECTATOR ? 1 : 0);
        Comparator<PlayerInfo> group = Comparator.comparingInt(NationTabList::group)
                .thenComparing(NationTabList::tag, String.CASE_INSENSITIVE_ORDER);
        return (left, right) -> {
            if (!active()) return original.compare(left, right);
            return spectatorAtEnd.thenComparing(group).thenComparing(original).compare(left, right);
        };
    }

    public static Component decorate(PlayerInfo info, Component original) {
        // A null original name passes through unchanged.
        if (!active() || original == null) return original;
        S2C_NationNameplatesPacket.Entry entry =
                NationNameplateClientState.entry(info.getProfile().getId());
        // The prefix is coloured by relation and placed before the unchanged original name; a
        // missing entry or blank prefix leaves the name as it is.
        return entry == null || entry.prefix().isBlank() ? original
                : Component.literal(entry.prefix())
                .withStyle(NationNameplateClientState.color(entry.relation()))
                .append(original);
    }

    private static int group(PlayerInfo info) {
        S2C_NationNameplatesPacket.Entry entry =
                NationNameplateClientState.entry(info.getProfile().getId());
        // Players with no entry call group with a null relation and false; otherwise the flag is
        // whether the prefix is non-blank.
        return entry == null ? NationTabOrder.group(null, false) : NationTabOrder.group(entry.relation(), !entry.prefix().isBlank());
    }

    private static String tag(PlayerInfo info) {
        S2C_NationNameplatesPacket.Entry entry =
                NationNameplateClientState.entry(info.getProfile().getId());
        // A missing entry gives an empty tag, which sorts before any non-empty prefix within the
        // same group.
        return entry == null ? "" : entry.prefix();
    }
}
