/*
 * Stamps an entity's persistent data with who caused the entity and for which nation, and reads
 * that stamp back for rules that judge the act. A Snapshot is captured from a player and written
 * under one compound key. It passes from an entity to the entities it gives rise to, and is read
 * back as a SiegeService.AttackAttribution.
 */
package com.daldanex.moveearth_addtional.s2.dispatch;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.s2.nation.NationSavedData;
import com.daldanex.moveearth_addtional.s2.siege.SiegeService;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * 行為の帰属。エンティティ（撃たれた矢、点火されたTNT…）の永続データに、誰がどの国として行ったかを
 * 書いておく。派遣中の行為者は、契約を結んだ時点の雇い主の国として攻撃する（凍結された帰属）。
 */
public final class AttributionSnapshotService {
    /**
     * All attribution fields sit under this one compound, so copy and attribution move or read
     * them as a unit.
     */
    private static final String TAG = "MoveEarthAttribution";

    private AttributionSnapshotService() {
    }

    /**
     * Who acts and for which nation, fixed when taken. frozenNationId is the employer a dispatch
     * contract (contractId) binds the actor to; both are null for an actor on its own account.
     */
    public record Snapshot(UUID actorId, UUID nationId, UUID contractId, UUID frozenNationId) {}

    /** The player as it acts now: itself, for its nation. (No dispatch contract binds anyone here.) */
    public static Snapshot capture(ServerPlayer player) {
        // When nationIdFor is empty the nationId is null, so write leaves out the Nation field.
        return new Snapshot(player.getUUID(), NationSavedData.get(player.server).nationIdFor(player.getUUID()).orElse(null), null, null);
    }

    /** The entity's attribution passes to another it gives rise to; nothing happens when it has none. */
    public static void copy(Entity from, Entity to) {
        // The compound is deep-copied, so later writes to either entity leave the other unchanged.
        if (from.getPersistentData().contains(TAG)) to.getPersistentData().put(TAG, from.getPersistentData().getCompound(TAG).copy());
    }

    public static void write(Entity entity, Snapshot snapshot) {
        CompoundTag tag = new CompoundTag();
        if (snapshot.actorId() != null) tag.putUUID("Actor", snapshot.actorId());
        // A frozen employer wins over the actor's current nation: with nationId A and
        // frozenNationId B, the tag stores Nation=B and Frozen=true.
        UUID nation = snapshot.frozenNationId() != null ? snapshot.frozenNationId() : snapshot.nationId();
        if (nation != null) tag.putUUID("Nation", nation);
        tag.putBoolean("Frozen", snapshot.frozenNationId() != null);
        if (snapshot.contractId() != null) tag.putUUID("Contract", snapshot.contractId());
        // Replaces any earlier attribution on the entity as a whole; fields that are null are left
        // out rather than stored.
        entity.getPersistentData().put(TAG, tag);
    }

    /** The entity's attribution, or null when it carries none; purpose names the rule asking, for the log. */
    public static SiegeService.AttackAttribution attribution(Entity entity, String purpose) {
        // getCompound gives an empty compound when the key is absent, so an unstamped entity
        // reaches the null return below; a missing Frozen reads as false.
        CompoundTag tag = entity.getPersistentData().getCompound(TAG);
        if (!tag.hasUUID("Actor") && !tag.hasUUID("Nation")) return null;
        SiegeService.AttackAttribution attribution = new SiegeService.AttackAttribution(
                tag.hasUUID("Actor") ? tag.getUUID("Actor") : null,
                tag.hasUUID("Nation") ? tag.getUUID("Nation") : null, tag.getBoolean("Frozen"),
                tag.hasUUID("Contract") ? tag.getUUID("Contract") : null);
        Moveearth_addtional.LOGGER.debug("Attribution {} read for {}", attribution, purpose);
        return attribution;
    }
}
