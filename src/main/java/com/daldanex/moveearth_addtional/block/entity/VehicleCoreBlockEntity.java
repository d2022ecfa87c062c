/*
 * Copies three ids from a vehicle record into the block and round-trips them through NBT. Unbound
 * fields stay null and are omitted on save, so the block carries exactly what its last bind gave
 * it.
 */
package com.daldanex.moveearth_addtional.block.entity;

import com.daldanex.moveearth_addtional.block.ModBlocks;
import com.daldanex.moveearth_addtional.s2.vehicle.VehicleSavedData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** 車両のコア。どの車両で、どの国のもので、誰が置いたかを持ち、記録が失われても車両を復元できる。 */
public class VehicleCoreBlockEntity extends BlockEntity {
    private UUID vehicleId;
    private UUID nationId;
    private UUID placedBy;

    public VehicleCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.VEHICLE_CORE_ENTITY.get(), pos, state);
    }

    /**
     * Overwrites all three ids, a null from the record clearing its field, and calls setChanged so
     * the new ids are written with the chunk.
     */
    public void bind(VehicleSavedData.VehicleRecord record) {
        vehicleId = record.id();
        nationId = record.nationId();
        placedBy = record.placedBy();
        setChanged();
    }

    public UUID vehicleId() {
        return vehicleId;
    }

    public UUID nationId() {
        return nationId;
    }

    public UUID placedBy() {
        return placedBy;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Each id goes under its own key only when set; a core bound to a record without a nation
        // saves just Vehicle and PlacedBy.
        if (vehicleId != null) tag.putUUID("Vehicle", vehicleId);
        if (nationId != null) tag.putUUID("Nation", nationId);
        if (placedBy != null) tag.putUUID("PlacedBy", placedBy);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys load as null, so a core saved before any bind is still unbound after a
        // restart.
        vehicleId = tag.hasUUID("Vehicle") ? tag.getUUID("Vehicle") : null;
        nationId = tag.hasUUID("Nation") ? tag.getUUID("Nation") : null;
        placedBy = tag.hasUUID("PlacedBy") ? tag.getUUID("PlacedBy") : null;
    }
}
