// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a kind of block with its default
// state, the state it is placed in and what it does once placed.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Minecraft's Block has no constructor without arguments; the one below is this stub's own and
 * uses strength 1.
 */
public class Block extends BlockBehaviour {
    private BlockState defaultState = new BlockState(this);

    public Block(Properties properties) {
        super(properties);
    }

    public Block() {
        this(Properties.of().strength(1.0F));
    }

    /** The block an item places, or air for an item that places none. */
    public static Block byItem(Item item) {
        return item instanceof BlockItem blockItem ? blockItem.getBlock() : Blocks.AIR;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** A block with properties gives their starting values here. */
    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    /** The state a player places; null refuses the placement. */
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }
}
