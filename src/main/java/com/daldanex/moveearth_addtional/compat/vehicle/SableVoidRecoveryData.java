/*
 * Converts the void rescue state to and from a compound tag stored under one key inside a larger
 * user-data tag. Only the attempt count, last attempt time and report flag persist, so safeSince
 * always comes back unset.
 */
package com.daldanex.moveearth_addtional.compat.vehicle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

final class SableVoidRecoveryData {
    private static final String KEY = "MoveEarthVoidRecovery";

    private SableVoidRecoveryData() {
    }

    static SableVoidRescuePolicy.State read(CompoundTag userData) {
        if (userData == null || !userData.contains(KEY, Tag.TAG_COMPOUND)) {
            return SableVoidRescuePolicy.State.EMPTY;
        }
        final CompoundTag data = userData.getCompound(KEY);
        // A negative stored count clamps to 0. Zero attempts, or a missing LastAttempt long,
        // yields EMPTY, so partial data never restores a half-filled state.
        final int attempts = Math.max(0, data.getInt("Attempts"));
        if (attempts == 0 || !data.contains("LastAttempt", Tag.TAG_LONG)) {
            return SableVoidRescuePolicy.State.EMPTY;
        }
        return SableVoidRescuePolicy.restore(attempts, data.getLong("LastAttempt"),
                data.getBoolean("SuspensionReported"));
    }

    static CompoundTag write(CompoundTag userData, SableVoidRescuePolicy.State state) {
        // This works on a copy, so the caller's tag is left unchanged and the caller must store
        // the returned tag. A state with zero attempts removes the entry instead of writing zeros.
        final CompoundTag result = userData == null ? new CompoundTag() : userData.copy();
        if (state.attempts() == 0) {
            result.remove(KEY);
            return result;
        }
        final CompoundTag data = new CompoundTag();
        data.putInt("Attempts", state.attempts());
        data.putLong("LastAttempt", state.lastAttempt());
        data.putBoolean("SuspensionReported", state.suspensionReported());
        result.put(KEY, data);
        return result;
    }
}
