/*
 * Grants the mod's advancements from code: it looks the id up under the mod's namespace and awards
 * every criterion still left, which completes the advancement.
 */
package com.daldanex.moveearth_addtional.advancement;

import com.daldanex.moveearth_addtional.Moveearth_addtional;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * 隠し実績の付与。実績 moveearth_addtional:&lt;id&gt; のデータには、このコードだけが満たす条件
 * (minecraft:impossible) が一つあり、それを満たすと実績が達成される。
 */
public final class ModCriteria {
    private ModCriteria() {
    }

    /** Granting an advancement already done changes nothing. */
    public static void trigger(ServerPlayer player, String id) {
        // The id is a bare path; trigger(player, "x") looks up moveearth_addtional:x among the
        // server's loaded advancements.
        AdvancementHolder advancement = player.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath(Moveearth_addtional.MODID, id));
        if (advancement == null) {
            Moveearth_addtional.LOGGER.warn("No advancement data for {}; {} was not granted it", id, player.getScoreboardName());
            return;
        }
        // An advancement that is already done has no remaining criteria, so this loop awards
        // nothing.
        for (String criterion : player.getAdvancements().getOrStartProgress(advancement).getRemainingCriteria()) {
            player.getAdvancements().award(advancement, criterion);
        }
    }
}
