// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult: where a player's aim meets a
// block, and on which face. (The exact point and whether the aim starts inside the block are not kept:
// nothing here reads them.)
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        this(Type.BLOCK, direction, blockPos);
    }

    private BlockHitResult(Type type, Direction direction, BlockPos blockPos) {
        super(type);
        this.direction = direction;
        this.blockPos = blockPos;
    }

    /** Nothing was hit: the aim ends at pos. */
    public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos pos) {
        return new BlockHitResult(Type.MISS, direction, pos);
    }

    public Direction getDirection() {
        return direction;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }
}
