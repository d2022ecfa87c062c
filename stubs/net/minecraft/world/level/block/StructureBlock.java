// Stand-in for Minecraft's net.minecraft.world.level.block.StructureBlock: a structure block (a kind the mod tells apart).
package net.minecraft.world.level.block;

public class StructureBlock extends Block {
    public StructureBlock(Properties properties) {
        super(properties);
    }
}
