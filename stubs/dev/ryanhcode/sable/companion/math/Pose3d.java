// Stand-in for Sable's pose of a physics body: where the body's plot sits in the world. The stand-in's
// bodies only move as a whole block translation (no rotation): a plot position plus the translation is
// the world position.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public record Pose3d(Vector3d worldOrigin, Vector3d plotOrigin) {
    /** The body's position in the world: where its assembly origin now stands. */
    public Vector3d position() {
        return new Vector3d(worldOrigin);
    }

    public Vec3 transformPosition(Vec3 plotPoint) {
        return new Vec3(plotPoint.x - plotOrigin.x + worldOrigin.x, plotPoint.y - plotOrigin.y + worldOrigin.y,
                plotPoint.z - plotOrigin.z + worldOrigin.z);
    }
}
