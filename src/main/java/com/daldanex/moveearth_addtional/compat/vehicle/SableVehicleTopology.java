/*
 * Links Sable physics bodies to vehicle records by storing vehicle and nation UUIDs in each body's
 * user-data tag, then works out which vehicle and which nation govern a body or a block position.
 * at walks the connected chain of the body holding a position and returns the first member bound
 * to a vehicle whose record still exists. owningNation tries the body's own live binding first,
 * then that chain lookup, then the stored nation tag. placement and distanceSquared map a position
 * inside a body to world space through the body's logical pose.
 */
package com.daldanex.moveearth_addtional.compat.vehicle;

import com.daldanex.moveearth_addtional.s2.vehicle.VehicleSavedData;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelHelper;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * 車両と物理ボディ（Sable）の結び付き。ボディのユーザーデータに、結び付いた車両 (MoveEarthVehicle) と
 * 所有国の刻印 (MoveEarthNation) を持つ。つながったボディの一群は、その中の車両が守る。
 */
public final class SableVehicleTopology {
    /**
     * These keys name the UUIDs already stored on existing bodies; renaming a key would leave
     * those stored values unread.
     */
    private static final String VEHICLE = "MoveEarthVehicle";
    private static final String NATION = "MoveEarthNation";

    private SableVehicleTopology() {
    }

    /** connectedBodies: the live bodies of the chain the vehicle governs. */
    public record VehicleContext(VehicleSavedData.VehicleRecord vehicle, List<ServerSubLevel> connectedBodies) {}

    public static UUID boundVehicleId(ServerSubLevel body) {
        return read(body, VEHICLE);
    }

    public static UUID taggedNation(ServerSubLevel body) {
        return read(body, NATION);
    }

    public static void tagNation(ServerSubLevel body, UUID nationId) {
        write(body, NATION, nationId);
    }

    public static void bind(ServerLevel level, ServerSubLevel body, UUID vehicleId) {
        // This overwrites any vehicle id already on the body; bindIfUnbound is the variant that
        // keeps an existing id.
        write(body, VEHICLE, vehicleId);
    }

    public static void bindIfUnbound(ServerLevel level, ServerSubLevel body, UUID vehicleId) {
        if (boundVehicleId(body) == null) bind(level, body, vehicleId);
    }

    /** Bound to a vehicle whose record still stands. */
    public static boolean boundToLiveVehicle(ServerLevel level, ServerSubLevel body) {
        UUID vehicleId = boundVehicleId(body);
        // A stored id whose vehicle record is gone counts as unbound here, although the id stays
        // in the tag.
        return vehicleId != null && VehicleSavedData.get(level.getServer()).vehicle(vehicleId).isPresent();
    }

    /** The live vehicle bound to a body of the chain of the body holding pos. */
    public static Optional<VehicleContext> at(ServerLevel level, BlockPos pos) {
        // A position outside every body, or inside a sub-level that is not a ServerSubLevel, gives
        // no context.
        if (!(Sable.HELPER.getContaining(level, pos) instanceof ServerSubLevel body)) return Optional.empty();
        List<ServerSubLevel> chain = new ArrayList<>();
        for (SubLevel member : SubLevelHelper.getConnectedChain(body)) {
            // Removed bodies and non-server members are filtered out first, so they can neither
            // govern nor appear in connectedBodies.
            if (member instanceof ServerSubLevel live && !live.isRemoved()) chain.add(live);
        }
        VehicleSavedData vehicles = VehicleSavedData.get(level.getServer());
        // Chain order decides which vehicle governs: the first member with a live record wins,
        // even if later members are bound to other live vehicles, and members bound to removed
        // vehicles are skipped.
        for (ServerSubLevel member : chain) {
            UUID vehicleId = boundVehicleId(member);
            Optional<VehicleSavedData.VehicleRecord> record = vehicleId == null ? Optional.empty() : vehicles.vehicle(vehicleId);
            // List.copyOf hands out an unmodifiable snapshot of the filtered chain.
            if (record.isPresent()) return Optional.of(new VehicleContext(record.get(), List.copyOf(chain)));
        }
        return Optional.empty();
    }

    /** The bound live vehicle's nation, else the governing vehicle's, else the nation tagged on the body. */
    public static UUID owningNation(ServerLevel level, ServerSubLevel body) {
        UUID vehicleId = boundVehicleId(body);
        Optional<VehicleSavedData.VehicleRecord> bound = vehicleId == null ? Optional.empty()
                : VehicleSavedData.get(level.getServer()).vehicle(vehicleId);
        if (bound.isPresent()) return bound.get().nationId();
        // The fallback looks up the chain at the body's plot center block. If no member of that
        // chain has a live vehicle, the tag written by tagNation is returned, which can be null.
        return at(level, body.getPlot().getCenterBlock()).map(context -> context.vehicle().nationId())
                .orElse(taggedNation(body));
    }

    /** Where a position stands in the world: through its body's pose when a body holds it, else itself. */
    public static Placement placement(ServerLevel level, BlockPos pos) {
        // The block's center point is moved through the body's pose and then floored to the block
        // that contains it; positions outside any body pass through unchanged.
        return new Placement(Sable.HELPER.getContaining(level, pos) instanceof ServerSubLevel body
                ? BlockPos.containing(body.logicalPose().transformPosition(Vec3.atCenterOf(pos))) : pos);
    }

    public record Placement(BlockPos worldPos) {}

    /** The player's squared distance to the world placement of pos. */
    public static double distanceSquared(ServerLevel level, ServerPlayer player, BlockPos pos) {
        return player.distanceToSqr(Vec3.atCenterOf(placement(level, pos).worldPos()));
    }

    /** The owning nation of the body holding pos, or null off every body. */
    public static UUID owningNation(ServerLevel level, BlockPos pos) {
        return Sable.HELPER.getContaining(level, pos) instanceof ServerSubLevel body ? owningNation(level, body) : null;
    }

    private static UUID read(ServerSubLevel body, String key) {
        CompoundTag tag = body.getUserDataTag();
        // A body with no user data, or without the key, yields null instead of failing.
        return tag != null && tag.hasUUID(key) ? tag.getUUID(key) : null;
    }

    /** On a copy set back whole, so other mods' keys in the user data stay. */
    private static void write(ServerSubLevel body, String key, UUID id) {
        CompoundTag tag = body.getUserDataTag() == null ? new CompoundTag() : body.getUserDataTag().copy();
        tag.putUUID(key, id);
        body.setUserDataTag(tag);
    }
}
