// Stand-in for Sable's BoundingBox3ic: a read-only box of whole block coordinates, both corners inside.
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3ic {
    int minX();

    int minY();

    int minZ();

    int maxX();

    int maxY();

    int maxZ();
}
