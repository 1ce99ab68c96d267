// Stand-in for Sable's BoundingBox3ic (not the real library): read view of an inclusive integer box.
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3ic {
    int minX();
    int minY();
    int minZ();
    int maxX();
    int maxY();
    int maxZ();

    default boolean contains(int x, int y, int z) {
        return x >= minX() && x <= maxX() && y >= minY() && y <= maxY() && z >= minZ() && z <= maxZ();
    }

    default boolean intersects(BoundingBox3ic o) {
        return minX() <= o.maxX() && maxX() >= o.minX() && minY() <= o.maxY() && maxY() >= o.minY() && minZ() <= o.maxZ() && maxZ() >= o.minZ();
    }
}
