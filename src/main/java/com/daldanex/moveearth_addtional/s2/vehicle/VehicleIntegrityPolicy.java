/*
 * Holds the decision rules for checking that a vehicle's bodies, core and owning nation still
 * agree: how a body compares with its stored record, when a core may be restored, which nation the
 * storage owners point to, and when a missing core is given up.
 */
package com.daldanex.moveearth_addtional.s2.vehicle;

import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public final class VehicleIntegrityPolicy {
    /** Evaluations without a core after which the missing core is dropped. */
    public static final int MISSING_CORE_STRIKES = 3;

    private VehicleIntegrityPolicy() {
    }

    public enum PlotRecord {
        /** The record already points at this body. */
        KEEP,
        /** The record points at another body, but this one holds the core. */
        RELINK,
        /** The record points at another body and this one has no core. */
        GHOST
    }

    /**
     * A null recordBody never equals thisBody, so it falls through to RELINK or GHOST; thisBody
     * itself must not be null.
     */
    public static PlotRecord plotRecord(UUID recordBody, UUID thisBody, boolean thisPlotHasCore) {
        if (thisBody.equals(recordBody)) {
            return PlotRecord.KEEP;
        }
        return thisPlotHasCore ? PlotRecord.RELINK : PlotRecord.GHOST;
    }

    /**
     * Restores the core only when its vehicle and nation are known, the nation still exists, and either
     * the vehicle or the nation matches the body.
     */
    public static boolean restoresCore(UUID coreVehicle, UUID coreNation,
            UUID bodyVehicle, UUID bodyNation, boolean nationExists) {
        if (coreVehicle == null || coreNation == null || !nationExists) {
            return false;
        }
        // One match is enough: a core from another vehicle is still restored when its nation
        // matches the body's nation.
        return coreVehicle.equals(bodyVehicle) || coreNation.equals(bodyNation);
    }

    /**
     * The single existing nation among the storage owners, or {@code null} when there is none or more
     * than one.
     */
    public static UUID inferredNation(Map<UUID, Integer> storageOwners,
            Predicate<UUID> nationExists) {
        UUID found = null;
        // Only the keys are used; the counts do not matter. For example, owners A and B both
        // existing gives null, while only A existing gives A.
        for (UUID owner : storageOwners.keySet()) {
            if (owner == null || !nationExists.test(owner)) {
                continue;
            }
            if (found != null && !found.equals(owner)) {
                return null;
            }
            found = owner;
        }
        return found;
    }

    public static boolean dropsMissingCore(int strikes) {
        // With three strikes, the third evaluation without a core is the first that drops it.
        return strikes >= MISSING_CORE_STRIKES;
    }
}
