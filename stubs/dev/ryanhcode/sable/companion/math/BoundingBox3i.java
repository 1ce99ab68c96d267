// Stand-in for Sable's BoundingBox3i (not the real library): an inclusive integer box.
package dev.ryanhcode.sable.companion.math;

public class BoundingBox3i implements BoundingBox3ic {
    public int minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    @Override public int minX() { return minX; }
    @Override public int minY() { return minY; }
    @Override public int minZ() { return minZ; }
    @Override public int maxX() { return maxX; }
    @Override public int maxY() { return maxY; }
    @Override public int maxZ() { return maxZ; }

    @Override public String toString() { return "[" + minX + " " + minY + " " + minZ + " -> " + maxX + " " + maxY + " " + maxZ + "]"; }
}
