// Stand-in for Minecraft's net.minecraft.world.level.block.JigsawBlock: a jigsaw block (a kind the mod tells apart).
package net.minecraft.world.level.block;

public class JigsawBlock extends Block {
    public JigsawBlock(Properties properties) {
        super(properties);
    }
}
