// Stand-in for Sable's entry class (not the real library): HELPER answers which sub-level holds a block.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {}

    public static final class Helper {
        /** The sub-level whose plot holds the block, or null. */
        @Nullable
        public SubLevel getContaining(Level level, Vec3i pos) {
            SubLevelContainer container = SubLevelContainer.getContainer(level);
            if (container == null) return null;
            for (SubLevel s : container.getAllSubLevels()) {
                if (s.getPlot().getBoundingBox().contains(pos.getX(), pos.getY(), pos.getZ())) return s;
            }
            return null;
        }
    }
}
