/*
 * Holds every nation, an index from player to nation, and the diplomatic relation of each pair of
 * nations, all in the overworld's saved data. Lookups go through the player index to find a nation
 * and through the ordered Pair key to find a relation, so both sides of a pair read the same
 * answer. Changes replace immutable Nation records whole, then bump revision and mark the data
 * dirty. Loading rebuilds the player index from the member lists and keeps each player in the
 * first nation that lists them.
 */
package com.daldanex.moveearth_addtional.s2.nation;

import com.daldanex.moveearth_addtional.s2.S2Permission;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 国・国民・役職・外交関係。プレイヤーは一つの国にだけ属し、外交関係は二国の組ごとに一つ
 */
public final class NationSavedData extends SavedData {
    public enum DiplomacyRelation {ALLIED, NEUTRAL, HOSTILE}

    /** 役職。permissions は代表者以外の国民に与える権限 */
    public record Role(String id, String name, Set<S2Permission> permissions) {}

    /** lastSeenAt is epoch milliseconds; roleId names a role of the member's nation. */
    public record Member(UUID id, String lastKnownName, long lastSeenAt, String roleId) {}

    /**
     * members is keyed by player id and roles by role id; load and transferOwner build both maps
     * as unmodifiable copies.
     */
    public record Nation(UUID id, String name, String tag, UUID ownerId, Map<UUID, Member> members,
                         Map<String, Role> roles) {}

    /** The two nations in a fixed order, so a relation is the same read from either side. */
    private record Pair(UUID first, UUID second) {
        static Pair of(UUID a, UUID b) {
            // Orders by UUID.compareTo, so Pair.of(b, a) equals Pair.of(a, b) and both hash to the
            // same relation entry.
            return a.compareTo(b) <= 0 ? new Pair(a, b) : new Pair(b, a);
        }
    }

    /**
     * Nation records by id in insertion order; save writes them in this order.
     */
    private final Map<UUID, Nation> nations = new LinkedHashMap<>();
    /**
     * can reads the member entry of any player found here, so every id here has to appear in that
     * nation's members.
     */
    private final Map<UUID, UUID> nationOfPlayer = new HashMap<>();
    /**
     * Only pairs with a recorded relation have an entry; a missing pair reads as NEUTRAL.
     */
    private final Map<Pair, DiplomacyRelation> relations = new HashMap<>();
    /**
     * Saved and loaded, so it keeps counting up across restarts instead of starting again from 0.
     */
    private long revision;

    public Optional<UUID> nationIdFor(UUID player) {
        return Optional.ofNullable(nationOfPlayer.get(player));
    }

    public Optional<Nation> nationFor(UUID player) {
        // Empty when the player has no nation or the indexed id has no Nation record.
        return nationIdFor(player).map(nations::get);
    }

    /** A null id gives empty, so callers can pass an owner that may be missing. */
    public Optional<Nation> nation(UUID nationId) {
        return nationId == null ? Optional.empty() : Optional.ofNullable(nations.get(nationId));
    }

    public Map<UUID, Nation> nations() {
        // Unmodifiable copy whose iteration order is unspecified, unlike the insertion order kept
        // here.
        return Map.copyOf(nations);
    }

    /** 同じ国どうし、または記録の無い組は NEUTRAL */
    public DiplomacyRelation relation(UUID a, UUID b) {
        if (a == null || b == null || a.equals(b)) return DiplomacyRelation.NEUTRAL;
        return relations.getOrDefault(Pair.of(a, b), DiplomacyRelation.NEUTRAL);
    }

    public boolean isAllied(UUID a, UUID b) {
        return relation(a, b) == DiplomacyRelation.ALLIED;
    }

    /** 代表者はすべての権限を持ち、ほかの国民は役職の権限だけを持つ。無所属は何も持たない */
    public boolean can(UUID player, S2Permission permission) {
        Nation nation = nationFor(player).orElse(null);
        if (nation == null) return false;
        // The owner check comes before roles, so the owner passes even without a matching role
        // entry.
        if (nation.ownerId().equals(player)) return true;
        // Looks up the member's roleId among the nation's roles; a roleId that names no Role gives
        // false.
        Role role = nation.roles().get(nation.members().get(player).roleId());
        return role != null && role.permissions().contains(permission);
    }

    /** Bumped on every change, so a client request made on older data can be refused. */
    public long revision() {
        return revision;
    }

    /** The member takes the owner role and the old owner the member's former role. */
    public void transferOwner(UUID nationId, UUID member) {
        Nation nation = nations.get(nationId);
        // Works on a mutable copy because the maps inside Nation are unmodifiable.
        Map<UUID, Member> members = new LinkedHashMap<>(nation.members());
        Member successor = members.get(member);
        Member owner = members.get(nation.ownerId());
        members.put(member, new Member(member, successor.lastKnownName(), successor.lastSeenAt(), "owner"));
        // With member M holding role officer, M becomes owner and the old owner O takes officer;
        // if O is missing from members, O is not added back.
        if (owner != null) members.put(owner.id(), new Member(owner.id(), owner.lastKnownName(), owner.lastSeenAt(), successor.roleId()));
        // ownerId switches to the member, while name, tag and roles carry over unchanged.
        nations.put(nationId, new Nation(nationId, nation.name(), nation.tag(), member, Map.copyOf(members), nation.roles()));
        revision++;
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Nation nation : nations.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", nation.id());
            entry.putString("Name", nation.name());
            entry.putString("Tag", nation.tag());
            entry.putUUID("Owner", nation.ownerId());
            ListTag roles = new ListTag();
            for (Role role : nation.roles().values()) {
                CompoundTag roleTag = new CompoundTag();
                roleTag.putString("Id", role.id());
                roleTag.putString("Name", role.name());
                // Permissions are stored as one string of enum names joined by commas; an empty
                // set writes an empty string.
                roleTag.putString("Permissions", role.permissions().stream().map(Enum::name).collect(Collectors.joining(",")));
                roles.add(roleTag);
            }
            entry.put("Roles", roles);
            ListTag members = new ListTag();
            for (Member member : nation.members().values()) {
                CompoundTag memberTag = new CompoundTag();
                memberTag.putUUID("Id", member.id());
                memberTag.putString("Name", member.lastKnownName());
                memberTag.putLong("LastSeen", member.lastSeenAt());
                memberTag.putString("Role", member.roleId());
                members.add(memberTag);
            }
            entry.put("Members", members);
            list.add(entry);
        }
        tag.put("Nations", list);
        ListTag relationList = new ListTag();
        // Each pair is written once, with its ids in sorted order.
        relations.forEach((pair, relation) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("A", pair.first());
            entry.putUUID("B", pair.second());
            entry.putString("Relation", relation.name());
            relationList.add(entry);
        });
        tag.put("Relations", relationList);
        tag.putLong("Revision", revision);
        return tag;
    }

    public static NationSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        NationSavedData data = new NationSavedData();
        ListTag list = tag.getList("Nations", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // A nation without Id or Owner is skipped whole, so its members are never indexed and
            // later nations in the list can still take them.
            if (!entry.hasUUID("Id") || !entry.hasUUID("Owner")) continue;
            Map<String, Role> roles = new LinkedHashMap<>();
            ListTag roleList = entry.getList("Roles", Tag.TAG_COMPOUND);
            for (int r = 0; r < roleList.size(); r++) {
                CompoundTag role = roleList.getCompound(r);
                Set<S2Permission> permissions = EnumSet.noneOf(S2Permission.class);
                // Splitting an empty string yields one empty name, which named drops, so an empty
                // permission string loads as no permissions; unknown names are dropped the same
                // way.
                Arrays.stream(role.getString("Permissions").split(","))
                        .forEach(name -> named(S2Permission.values(), name).ifPresent(permissions::add));
                roles.put(role.getString("Id"), new Role(role.getString("Id"), role.getString("Name"), Set.copyOf(permissions)));
            }
            Map<UUID, Member> members = new LinkedHashMap<>();
            ListTag memberList = entry.getList("Members", Tag.TAG_COMPOUND);
            for (int m = 0; m < memberList.size(); m++) {
                CompoundTag member = memberList.getCompound(m);
                // A player already counted in an earlier nation stays there: one nation a player.
                if (!member.hasUUID("Id") || data.nationOfPlayer.containsKey(member.getUUID("Id"))) continue;
                members.put(member.getUUID("Id"), new Member(member.getUUID("Id"), member.getString("Name"),
                        member.getLong("LastSeen"), member.getString("Role")));
                // Filled as members load, so the containsKey check above sees players from earlier
                // nations.
                data.nationOfPlayer.put(member.getUUID("Id"), entry.getUUID("Id"));
            }
            data.nations.put(entry.getUUID("Id"), new Nation(entry.getUUID("Id"), entry.getString("Name"),
                    entry.getString("Tag"), entry.getUUID("Owner"), Map.copyOf(members), Map.copyOf(roles)));
        }
        ListTag relationList = tag.getList("Relations", Tag.TAG_COMPOUND);
        for (int i = 0; i < relationList.size(); i++) {
            CompoundTag entry = relationList.getCompound(i);
            if (!entry.hasUUID("A") || !entry.hasUUID("B")) continue;
            // Pair.of reorders the ids, so the A/B order in the file does not matter.
            Pair pair = Pair.of(entry.getUUID("A"), entry.getUUID("B"));
            // A relation name that matches no constant is dropped, which leaves that pair NEUTRAL.
            named(DiplomacyRelation.values(), entry.getString("Relation"))
                    .ifPresent(relation -> data.relations.put(pair, relation));
        }
        // getLong gives 0 when Revision is absent.
        data.revision = tag.getLong("Revision");
        return data;
    }

    /** Unknown names give empty and are dropped, so an old file still loads. */
    private static <E extends Enum<E>> Optional<E> named(E[] values, String name) {
        // A linear search over the constants; unlike valueOf, it never throws.
        return Arrays.stream(values).filter(value -> value.name().equals(name)).findFirst();
    }

    public static NationSavedData get(MinecraftServer server) {
        // Shared per server under this name in the overworld's data storage, and created empty
        // when no file exists.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(NationSavedData::new, NationSavedData::load, null),
                "moveearth_nations");
    }
}
