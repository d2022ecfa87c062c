// Stand-in for Create Big Cannons' ShellSubLevelImpactCallback: a shell hitting a physics body pushes
// it along the hit with the shell's speed.
package rbasamoyai.createbigcannons.compat.sable;

import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;
import net.minecraft.core.BlockPos;
import org.joml.Vector3d;

public class ShellSubLevelImpactCallback implements BlockSubLevelCollisionCallback {
    @Override
    public CollisionResult sable$onCollision(BlockPos sourcePos, BlockPos shipPos, Vector3d hitVec, double velocity) {
        return new CollisionResult(new Vector3d(hitVec).mul(velocity));
    }
}
