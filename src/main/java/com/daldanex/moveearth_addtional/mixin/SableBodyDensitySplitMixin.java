/*
 * Holds back Sable heat-map splits that the body density limit refuses. Before a split, the
 * positions in subLevelSplits are grouped by fragment. When every solid block is accounted for,
 * the largest fragment is kept as the original body and left out. One anchor position per
 * remaining fragment goes to the density review. A refused split is cancelled and a retry time
 * twenty game ticks ahead is stored, and until then step returns true at its head. Both hooks do
 * nothing while body density is disabled in the config.
 */
package com.daldanex.moveearth_addtional.mixin;

import com.daldanex.moveearth_addtional.compat.vehicle.SableBodyDensityLimit;
import com.daldanex.moveearth_addtional.config.AeronauticsSwivelConfig;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.heat.SubLevelHeatMapManager;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(value = SubLevelHeatMapManager.class, remap = false)
public abstract class SableBodyDensitySplitMixin {
    /**
     * Shadowed manager state, read but never written here. The split map and index list give each
     * pending position its group, and solidCount is compared against the grouped total.
     */
    @Shadow @Final private ServerSubLevel subLevel;
    @Shadow @Final private Long2IntOpenHashMap subLevelSplits;
    @Shadow @Final private IntArrayList splitIndexMap;
    @Shadow private int solidCount;

    /**
     * Game time before which step is skipped. Starting at Long.MIN_VALUE means no game time is
     * below it, so nothing waits until a split has been refused.
     */
    @Unique private long moveearth$retrySplitAt = Long.MIN_VALUE;

    @Inject(
            method = "step",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void moveearth$waitForDensityBudget(
            CallbackInfoReturnable<Boolean> callback
    ) {
        // While the retry window is open, step returns true at its head and skips its body.
        // Disabling the config ends the wait at once, even with a retry time stored.
        if (AeronauticsSwivelConfig.bodyDensityEnabled()
                && subLevel.getLevel().getGameTime() < moveearth$retrySplitAt) {
            callback.setReturnValue(true);
        }
    }

    @Inject(
            method = "split",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void moveearth$reviewAllFragments(CallbackInfo callback) {
        // With the limit disabled, split proceeds untouched and no retry time is set.
        if (!AeronauticsSwivelConfig.bodyDensityEnabled()) return;
        Int2ObjectOpenHashMap<List<BlockPos>> groups = new Int2ObjectOpenHashMap<>();
        var iterator = subLevelSplits.keySet().iterator();
        while (iterator.hasNext()) {
            long packed = iterator.nextLong();
            // subLevelSplits gives the split index of a packed position, and splitIndexMap turns
            // that index into the group id used as the map key.
            int group = splitIndexMap.getInt(subLevelSplits.get(packed));
            groups.computeIfAbsent(group, ignored -> new ArrayList<>())
                    .add(BlockPos.of(packed));
        }
        // The total number of positions across all groups, for example 55 for groups of 40, 10 and
        // 5.
        int surviving = groups.values().stream().mapToInt(List::size).sum();
        // When every solid block is in a fragment, the largest one stays as the original body.
        if (surviving != 0 && surviving == solidCount) {
            // With those sizes and a solidCount of 55, the 40-block group is removed and only the
            // 10 and 5 block fragments are reviewed. orElseThrow cannot fail here because a
            // nonzero total means at least one group exists.
            var retained = groups.int2ObjectEntrySet().stream()
                    .max(Comparator.comparingInt(entry -> entry.getValue().size()))
                    .orElseThrow();
            groups.remove(retained.getIntKey());
        }
        // Each group's first position stands for its fragment. getFirst always finds one, because
        // a list is only created alongside its first add.
        List<BlockPos> anchors = groups.values().stream()
                .map(List::getFirst)
                .toList();
        // Reviewed with no player. A non-null result refuses the whole split, not just the
        // offending fragments.
        if (SableBodyDensityLimit.review(
                subLevel.getLevel(),
                anchors,
                null,
                true
        ) != null) {
            // Twenty ticks is one second at the normal rate of twenty ticks per second. Until then
            // step is skipped, and the next split attempt goes through this review again.
            moveearth$retrySplitAt = subLevel.getLevel().getGameTime() + 20L;
            callback.cancel();
        }
    }
}
