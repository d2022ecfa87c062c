package com.daldanex.moveearth_addtional.s2.dispatch;

import com.daldanex.moveearth_addtional.Moveearth_addtional;
import com.daldanex.moveearth_addtional.s2.siege.SiegeService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * 派遣契約の帰属。派遣中の行為者は、契約を結んだ時点の雇い主の国として攻撃する（凍結された帰属）。
 * 帰属はエンティティの永続データに書かれている。
 */
public final class AttributionSnapshotService {
    private static final String TAG = "MoveEarthAttribution";

    private AttributionSnapshotService() {
    }

    /** The entity's attribution, or null when it carries none; purpose names the rule asking, for the log. */
    public static SiegeService.AttackAttribution attribution(Entity entity, String purpose) {
        CompoundTag tag = entity.getPersistentData().getCompound(TAG);
        if (!tag.hasUUID("Actor")) return null;
        SiegeService.AttackAttribution attribution = new SiegeService.AttackAttribution(tag.getUUID("Actor"),
                tag.hasUUID("Nation") ? tag.getUUID("Nation") : null, tag.getBoolean("Frozen"),
                tag.hasUUID("Contract") ? tag.getUUID("Contract") : null);
        Moveearth_addtional.LOGGER.debug("Attribution {} read for {}", attribution, purpose);
        return attribution;
    }
}
