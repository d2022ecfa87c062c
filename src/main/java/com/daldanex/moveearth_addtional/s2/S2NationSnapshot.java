/*
 * Builds the hub's read-only view of one player's nation from NationSavedData: the nation's id,
 * its name, the owner's name, the data revision and a sorted member list.
 */
package com.daldanex.moveearth_addtional.s2;

import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * A player's nation as the hub shows it. revision is the nation data's revision when it was taken,
 * so a change asked from an older snapshot can be refused.
 */
public record S2NationSnapshot(UUID nationId, String name, String ownerName, long revision, List<MemberView> members) {
    /** roleId is "owner" for the owner, whose role no nation lists. */
    public record MemberView(UUID id, String name, String roleId, String roleName) {}

    /** The player's nation, owner first and then by name; null for a player with no nation. */
    public static S2NationSnapshot of(NationSavedData nations, UUID player) {
        // A player who belongs to no nation gets null, not an empty snapshot.
        NationSavedData.Nation nation = nations.nationFor(player).orElse(null);
        if (nation == null) return null;
        // The owner may be missing from the members, and then ownerName is the empty string.
        NationSavedData.Member owner = nation.members().get(nation.ownerId());
        List<MemberView> members = nation.members().values().stream()
                .sorted(Comparator.comparing((NationSavedData.Member member) -> !member.id().equals(nation.ownerId()))
                        .thenComparing(NationSavedData.Member::lastKnownName, String.CASE_INSENSITIVE_ORDER))
                .map(member -> member.id().equals(nation.ownerId())
                        ? new MemberView(member.id(), member.lastKnownName(), "owner", "代表")
                        : new MemberView(member.id(), member.lastKnownName(), member.roleId(),
                                nation.roles().containsKey(member.roleId()) ? nation.roles().get(member.roleId()).name() : member.roleId()))
                .toList();
        return new S2NationSnapshot(nation.id(), nation.name(), owner == null ? "" : owner.lastKnownName(),
                nations.revision(), members);
    }
}
