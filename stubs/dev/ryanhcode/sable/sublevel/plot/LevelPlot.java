// Stand-in for Sable's LevelPlot (not the real library): the inclusive block box in the level where a sub-level's blocks live.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;

import net.minecraft.core.BlockPos;

public class LevelPlot {
    private final BoundingBox3i box;

    public LevelPlot(BoundingBox3i box) { this.box = box; }

    public BoundingBox3ic getBoundingBox() { return box; }

    public BlockPos getCenterBlock() {
        return new BlockPos(Math.floorDiv(box.minX + box.maxX, 2), Math.floorDiv(box.minY + box.maxY, 2), Math.floorDiv(box.minZ + box.maxZ, 2));
    }
}
