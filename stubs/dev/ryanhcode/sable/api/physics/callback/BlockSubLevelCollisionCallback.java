// Stand-in for Sable's BlockSubLevelCollisionCallback: a block's own answer when it hits a physics
// body (sub-level); NONE leaves the normal collision.
package dev.ryanhcode.sable.api.physics.callback;

import net.minecraft.core.BlockPos;
import org.joml.Vector3d;

public interface BlockSubLevelCollisionCallback {
    CollisionResult sable$onCollision(BlockPos sourcePos, BlockPos shipPos, Vector3d hitVec, double velocity);

    /** The impulse the block gives the body instead of the normal collision. */
    record CollisionResult(Vector3d impulse) {
        public static final CollisionResult NONE = new CollisionResult(new Vector3d());
    }
}
