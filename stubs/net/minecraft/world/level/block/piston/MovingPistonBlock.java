// Stand-in for Minecraft's net.minecraft.world.level.block.piston.MovingPistonBlock: a block in the
// middle of being pushed (the stand-in's pistons move blocks at once, so none is ever placed).
package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;

public class MovingPistonBlock extends Block {
    public MovingPistonBlock(Properties properties) {
        super(properties);
    }
}
