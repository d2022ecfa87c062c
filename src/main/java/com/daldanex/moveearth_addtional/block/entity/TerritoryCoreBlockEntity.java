/*
 * Stores which core record and which nation a core block belongs to, copied in by bind and kept
 * through save and load in the block's NBT. Both ids are null until bound. A null id is left out
 * of the tag, so an unbound core loads back unbound.
 */
package com.daldanex.moveearth_addtional.block.entity;

import com.daldanex.moveearth_addtional.block.ModBlocks;
import com.daldanex.moveearth_addtional.s2.territory.TerritorySavedData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** 国の核のブロック。領土データの核の記録に結び付き、どの核でどの国のものかを持つ。 */
public class TerritoryCoreBlockEntity extends BlockEntity {
    private UUID coreId;
    private UUID nationId;

    public TerritoryCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.TERRITORY_CORE_ENTITY.get(), pos, state);
    }

    /**
     * Copies the two ids once; a later bind with another record overwrites both.
     */
    public void bind(TerritorySavedData.CoreRecord core) {
        coreId = core.id();
        nationId = core.nationId();
        setChanged();
    }

    public UUID coreId() {
        return coreId;
    }

    public UUID nationId() {
        return nationId;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (coreId != null) tag.putUUID("Core", coreId);
        if (nationId != null) tag.putUUID("Nation", nationId);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // hasUUID guards each read, so a tag missing the key gives null rather than some id.
        coreId = tag.hasUUID("Core") ? tag.getUUID("Core") : null;
        nationId = tag.hasUUID("Nation") ? tag.getUUID("Nation") : null;
    }
}
