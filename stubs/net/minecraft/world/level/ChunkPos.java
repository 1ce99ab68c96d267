// Stand-in for Minecraft's ChunkPos (not the real library): a 16x16 column position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) { this.x = x; this.z = z; }
    public ChunkPos(BlockPos pos) { this(pos.getX() >> 4, pos.getZ() >> 4); }

    public static long asLong(int x, int z) { return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32; }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }
    /**
     * A plain 31 * x + z hash, unlike Minecraft's ChunkPos, which mixes x and z differently.
     */
    @Override public int hashCode() { return 31 * x + z; }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
