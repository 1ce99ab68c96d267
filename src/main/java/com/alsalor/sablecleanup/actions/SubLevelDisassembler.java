package com.alsalor.sablecleanup.actions;

import com.alsalor.sablecleanup.network.DisassembleTiltWarningPayload;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3d;

/**
 * Moves an assembled sub-level's blocks back into the world grid - the opposite of
 * creating it - using Sable's {@link SubLevelAssemblyHelper}, then removes the sub-level.
 *
 * Refuses booted sub-levels, sub-levels with other sub-levels attached, sub-levels with
 * active Create contraptions inside, and destinations already occupied in the world.
 * A sub-level tilted too far from upright triggers a client warning unless forced.
 */
public final class SubLevelDisassembler {

    /**
     * Tilt from upright beyond which disassembly asks for confirmation, since the
     * structure is snapped to a yaw-only rotation. Forcing bypasses this; the
     * contraption check has no force equivalent and is a hard refusal.
     */
    private static final double TILT_WARNING_DEGREES = 15.0;

    private SubLevelDisassembler() {
    }

    public static boolean disassemble(ServerPlayer player, ServerLevel level, SubLevelContainer container, SubLevel subLevel, boolean force) {
        if (SubLevelModerationFlags.getOrCreate(level).isBooted(subLevel.getUniqueId())) {
            player.sendSystemMessage(Component.literal(
                    "Can't disassemble: this sub-level is booted (locked for moderation). Un-boot it first."));
            return false;
        }
        // Other sub-levels physically attached would be orphaned and destroyed. Hard-block.
        Collection<SubLevel> attached = SubLevelAttachmentCheck.findAttached(container, subLevel);
        if (!attached.isEmpty()) {
            player.sendSystemMessage(Component.literal(
                    "Can't disassemble: " + attached.size() + " other sub-level(s) are physically attached to this one "
                    + "(e.g. a propeller or turret) - disassembling would orphan and destroy them too. Detach them first."));
            return false;
        }

        Pose3dc pose = subLevel.logicalPose();
        double tiltDegrees = tiltFromUpright(pose);
        if (!force && tiltDegrees > TILT_WARNING_DEGREES) {
            PacketDistributor.sendToPlayer(player, new DisassembleTiltWarningPayload(subLevel.getUniqueId(), tiltDegrees));
            return false;
        }

        BoundingBox3ic plotBounds = subLevel.getPlot().getBoundingBox();
        List<Entity> hazards = SubLevelEntityHazardCheck.findHazards(level, plotBounds);
        if (!hazards.isEmpty()) {
            player.sendSystemMessage(Component.literal(
                    "Can't disassemble: " + hazards.size() + " active Create contraption(s) (e.g. a spinning "
                    + "propeller bearing or windmill) are inside this sub-level - disassembling would destroy them. "
                    + "Stop/retract them first."));
            return false;
        }

        List<BlockPos> blocks = gatherBlocks(level, plotBounds);
        if (blocks.isEmpty()) {
            player.sendSystemMessage(Component.literal("That sub-level has no blocks to disassemble."));
            return false;
        }

        Rotation rotation = snapYawRotation(pose);
        BlockPos anchorPos = subLevel.getPlot().getCenterBlock();
        // Where the plot's center block currently sits in the world under the sub-level's pose.
        BlockPos resultingAnchorPos = BlockPos.containing(pose.transformPosition(Vec3.atCenterOf(anchorPos)));
        SubLevelAssemblyHelper.AssemblyTransform transform = new SubLevelAssemblyHelper.AssemblyTransform(
                anchorPos, resultingAnchorPos, (4 - rotation.ordinal()) % 4, rotation, level);

        // Refuse if any destination cell in the world already holds a block.
        BlockPos blockedAt = findBlockedDestination(level, transform, blocks);
        if (blockedAt != null) {
            player.sendSystemMessage(Component.literal(
                    "Can't disassemble: " + blockedAt.toShortString() + " in the world is already occupied. Clear the destination first."));
            return false;
        }

        SubLevelAssemblyHelper.moveOtherStuff(level, transform, blocks, plotBounds);
        SubLevelAssemblyHelper.moveBlocks(level, transform, blocks);
        SubLevelAssemblyHelper.moveTrackingPoints(level, plotBounds, null, transform);

        container.removeSubLevel(subLevel, SubLevelRemovalReason.REMOVED);
        player.sendSystemMessage(Component.literal(
                "Disassembled back into the world at " + resultingAnchorPos.toShortString() + "."));
        return true;
    }

    private static List<BlockPos> gatherBlocks(ServerLevel level, BoundingBox3ic bounds) {
        List<BlockPos> blocks = new ArrayList<>();
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!level.getBlockState(pos).isAir()) {
                        blocks.add(pos);
                    }
                }
            }
        }
        return blocks;
    }

    private static BlockPos findBlockedDestination(ServerLevel level, SubLevelAssemblyHelper.AssemblyTransform transform,
                                                   List<BlockPos> blocks) {
        for (BlockPos block : blocks) {
            BlockPos dest = transform.apply(block);
            if (!level.getBlockState(dest).isAir()) {
                return dest;
            }
        }
        return null;
    }

    private static double tiltFromUpright(Pose3dc pose) {
        Vector3d worldUp = pose.orientation().transform(new Vector3d(0, 1, 0));
        double cosAngle = Math.max(-1.0, Math.min(1.0, worldUp.y));
        return Math.toDegrees(Math.acos(cosAngle));
    }

    /**
     * Snaps the pose's yaw to the nearest {@link Rotation}. {@link Rotation} only covers
     * yaw about Y (NONE/CW_90/CW_180/CW_270), so any tilt is ignored here.
     */
    private static Rotation snapYawRotation(Pose3dc pose) {
        Vector3d worldSouth = pose.orientation().transform(new Vector3d(0, 0, 1));
        worldSouth.y = 0;
        if (worldSouth.lengthSquared() < 1e-6) {
            return Rotation.NONE;
        }
        worldSouth.normalize();
        Direction closest = Direction.SOUTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction candidate : new Direction[]{Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            double dot = worldSouth.x * candidate.getStepX() + worldSouth.z * candidate.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                closest = candidate;
            }
        }
        for (Rotation rotation : Rotation.values()) {
            if (rotation.rotate(Direction.SOUTH) == closest) {
                return rotation;
            }
        }
        return Rotation.NONE;
    }
}
