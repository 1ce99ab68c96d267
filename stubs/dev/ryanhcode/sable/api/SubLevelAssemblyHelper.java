// Stand-in for Sable's SubLevelAssemblyHelper (not the real library): moves a plot's blocks and hanging entities into the world grid.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class SubLevelAssemblyHelper {
    private SubLevelAssemblyHelper() {}

    /** angle: quarter turns counter-clockwise (seen from above) applied to positions about the anchors' centres; rotation: turns block states. */
    public record AssemblyTransform(BlockPos anchor, BlockPos resultingAnchor, int angle, Rotation rotation, ServerLevel level) {
        public Vec3 apply(Vec3 p) {
            return p.subtract(Vec3.atCenterOf(anchor)).yRot((float) (angle * Math.PI / 2)).add(Vec3.atCenterOf(resultingAnchor));
        }

        public BlockPos apply(BlockPos pos) { return BlockPos.containing(apply(Vec3.atCenterOf(pos))); }
    }

    private record Moved(BlockPos to, BlockState state, @Nullable CompoundTag nbt) {}

    /** Copies the rotated states and block-entity data to their new places and clears the old ones. */
    public static void moveBlocks(ServerLevel level, AssemblyTransform transform, Collection<BlockPos> blocks) {
        List<Moved> moved = new ArrayList<>();
        for (BlockPos pos : blocks) {
            BlockEntity be = level.getBlockEntity(pos);
            moved.add(new Moved(transform.apply(pos), level.getBlockState(pos).rotate(transform.rotation()),
                    be != null ? be.saveWithoutMetadata(level.registryAccess()) : null));
        }
        for (BlockPos pos : blocks) level.removeBlock(pos, true);
        for (Moved m : moved) {
            level.setBlock(m.to(), m.state(), 3);
            BlockEntity be = level.getBlockEntity(m.to());
            if (be != null && m.nbt() != null) be.loadWithComponents(m.nbt(), level.registryAccess());
        }
    }

    /** Moves the hanging entities (item frames, ...) inside the plot along with the blocks. */
    public static void moveOtherStuff(ServerLevel level, AssemblyTransform transform, Collection<BlockPos> blocks, BoundingBox3ic plot) {
        for (Entity e : level.getAllEntities()) {
            BlockPos p = BlockPos.containing(e.getX(), e.getY(), e.getZ());
            if (!(e instanceof HangingEntity) || !plot.contains(p.getX(), p.getY(), p.getZ())) continue;
            Vec3 to = transform.apply(e.position());
            e.setPos(to.x, to.y, to.z);
            e.setYRot(e.getYRot() - 90F * transform.angle());
        }
    }

    /** The stand-in keeps no tracking points, so there is nothing to re-point. */
    public static void moveTrackingPoints(ServerLevel level, BoundingBox3ic plot, @Nullable SubLevel target, AssemblyTransform transform) {
    }
}
