// Stand-in for Sable's SubLevelHelper (not the real library): walks the sub-levels joined by block-entity actors.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class SubLevelHelper {
    private SubLevelHelper() {}

    /** Breadth-first from `start` (included) over the dependencies declared by actors in each visited plot. */
    public static Collection<SubLevel> getConnectedChain(SubLevel start) {
        SubLevelContainer container = SubLevelContainer.getContainer(start.getLevel());
        Set<SubLevel> visited = new LinkedHashSet<>();
        Deque<SubLevel> queue = new ArrayDeque<>();
        visited.add(start);
        queue.add(start);
        while (!queue.isEmpty() && container != null) {
            BoundingBox3ic box = queue.poll().getPlot().getBoundingBox();
            for (BlockEntity be : start.getLevel().getBlockEntities()) {
                BlockPos p = be.getBlockPos();
                if (!(be instanceof BlockEntitySubLevelActor actor) || !box.contains(p.getX(), p.getY(), p.getZ())) continue;
                for (UUID id : actor.getConnectionDependencies()) {
                    SubLevel next = container.getSubLevel(id);
                    if (next != null && visited.add(next)) queue.add(next);
                }
            }
        }
        return visited;
    }
}
