// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity: the data a block keeps
// at its position in a level, saved with the level's blocks in the world folder.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos worldPosition;
    private final BlockState blockState;
    protected Level level;
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved() {
        removed = true;
    }

    /** NeoForge's data a mod keeps on the block entity, saved with it. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** Marks the data changed; the stand-in level writes every block entity when the world saves. */
    public void setChanged() {
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /**
     * Writes no data components into the tag, unlike Minecraft's method of this name.
     */
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        if (!persistentData.isEmpty()) tag.put("NeoForgeData", persistentData.copy());
        return tag;
    }

    /**
     * Reads no data components, although Minecraft's method of this name also loads them.
     */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
        CompoundTag saved = tag.getCompound("NeoForgeData");
        for (String key : saved.getAllKeys()) persistentData.put(key, saved.get(key));
    }
}
