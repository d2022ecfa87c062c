// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block as placed, with the
// values of its properties. States are values: two with the same block and values are equal.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block) {
        this(block, Map.of());
    }

    private BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    /** On maps: nothing for air, water's colour for liquids, stone's for every other block. */
    public MapColor getMapColor(Level level, BlockPos pos) {
        return isAir() ? MapColor.NONE : block instanceof LiquidBlock ? MapColor.WATER : MapColor.STONE;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isIn(tag, block);
    }

    public boolean is(Block other) {
        return block == other;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("No property " + property.getName() + " on this state");
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        // Any property is added here, even one the block doesn't define, with any value;
        // Minecraft's setValue throws IllegalArgumentException for a property missing from the
        // state or a value the property doesn't allow.
        next.put(property, value);
        return new BlockState(block, Map.copyOf(next));
    }

    /** The property values, for the level to write with the block. */
    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public float getDestroySpeed(Level level, BlockPos pos) {
        return block.properties().destroyTime();
    }

    /** A liquid's fluid, a source at level 0; no fluid in any other block. */
    public FluidState getFluidState() {
        return block instanceof LiquidBlock ? new FluidState(getValue(BlockStateProperties.LEVEL) == 0) : FluidState.EMPTY;
    }

    public boolean canBeReplaced() {
        return block.properties().isReplaceable();
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return ((BlockBehaviour) block).useWithoutItem(this, level, player, hitResult);
    }

    public void tick(ServerLevel level, BlockPos pos) {
        block.tick(this, level, pos);
    }

    public boolean triggerEvent(Level level, BlockPos pos, int type, int param) {
        return block.triggerEvent(this, level, pos, type, param);
    }

    public boolean hasBlockEntity() {
        return block instanceof EntityBlock;
    }

    public boolean isAir() {
        // Only Blocks.AIR counts; Minecraft's isAir is also true for cave air and void air.
        return block == net.minecraft.world.level.block.Blocks.AIR;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }
}
