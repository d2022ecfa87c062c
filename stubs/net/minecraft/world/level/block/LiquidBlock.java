// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock: a fluid standing in the world,
// a source at level 0 and a flow above it. It does not spread by itself here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class LiquidBlock extends Block {
    public LiquidBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.LEVEL, 0));
    }
}
