// Stand-in for Minecraft's net.minecraft.world.level.block.ShulkerBoxBlock: a box that keeps its items
// when broken (as its item's container component).
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block {
    public ShulkerBoxBlock(Properties properties) {
        super(properties);
    }
}
