package com.alsalor.sablecleanup.actions;

import com.alsalor.sablecleanup.lifetime.SubLevelLocationData;
import com.alsalor.sablecleanup.network.BulkActionPayload;
import com.alsalor.sablecleanup.network.RenameSubLevelPayload;
import com.alsalor.sablecleanup.network.SchematicBearingWarningPayload;
import com.alsalor.sablecleanup.network.SubLevelAction;
import com.alsalor.sablecleanup.network.SubLevelActionPayload;
import com.alsalor.sablecleanup.unloaded.UnloadedSubLevelLoader;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Executes a sub-level action server-side: ensures the target is live via the
 * unloader, then mutates it via the Sable API.
 */
public final class SubLevelActionExecutor {

    private static final int MAX_NAME_LENGTH = 64;

    private SubLevelActionExecutor() {
    }

    public static void execute(ServerPlayer player, SubLevelActionPayload payload) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, payload.levelId());
        ServerLevel level = server.getLevel(dimension);
        if (level == null) {
            return;
        }
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return;
        }

        int postHoldTicks = payload.action() == SubLevelAction.TELEPORT ? 20 : 0;
        UnloadedSubLevelLoader.INSTANCE.resolve(level, container, payload.subLevelId(), postHoldTicks,
                subLevel -> runAction(player, level, container, subLevel, payload),
                reason -> player.sendSystemMessage(Component.literal("Couldn't load that sub-level: " + reason)));
    }

    /**
     * Apply a bulk action to many live sub-levels. Only live targets are acted on (no
     * force-loading), safeguarded targets are skipped, and each target goes through the
     * same safety checks as a single action, so a bulk delete/disassemble can't touch a
     * booted, guarded, attached, or contraption-occupied sub-level. Counts succeeded vs. skipped.
     */
    public static void executeBulk(ServerPlayer player, BulkActionPayload payload) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, payload.levelId());
        ServerLevel level = server.getLevel(dimension);
        if (level == null) {
            return;
        }
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return;
        }
        // Bulk actions require op level 2, checked server-side.
        if (!player.hasPermissions(Commands.LEVEL_GAMEMASTERS)) {
            player.sendSystemMessage(Component.literal("You don't have permission to do that."));
            return;
        }
        switch (payload.action()) {
            case DELETE, TOGGLE_FREEZE, TOGGLE_BOOT, DISASSEMBLE -> {}
            default -> {
                player.sendSystemMessage(Component.literal("That action isn't available in bulk."));
                return;
            }
        }
        SubLevelModerationFlags flags = SubLevelModerationFlags.getOrCreate(level);
        int succeeded = 0;
        int skipped = 0;
        for (UUID id : payload.subLevelIds()) {
            if (flags.isSafeguarded(id)) {
                skipped++;
                continue;
            }
            SubLevel subLevel = container.getSubLevel(id);
            if (subLevel == null) {
                skipped++;
                continue;
            }
            try {
                switch (payload.action()) {
                    case DELETE -> {
                        if (canDelete(player, level, container, subLevel)) {
                            container.removeSubLevel(subLevel, SubLevelRemovalReason.REMOVED);
                            succeeded++;
                        } else {
                            skipped++;
                        }
                    }
                    case TOGGLE_FREEZE -> {
                        if (!flags.isBooted(id)) {
                            SubLevelLockData.getOrCreate(level).toggle(id);
                            succeeded++;
                        } else {
                            skipped++;
                        }
                    }
                    case TOGGLE_BOOT -> {
                        flags.toggleBoot(subLevel);
                        succeeded++;
                    }
                    case DISASSEMBLE -> {
                        if (SubLevelDisassembler.disassemble(player, level, container, subLevel, true)) {
                            succeeded++;
                        } else {
                            skipped++;
                        }
                    }
                    default -> skipped++;
                }
            } catch (Exception e) {
                skipped++;
            }
        }
        player.sendSystemMessage(Component.literal(
                "Bulk " + payload.action().name().toLowerCase() + ": " + succeeded + " done, " + skipped + " skipped."));
    }

    /**
     * Apply a rename server-side, through the same unloader used for actions, so an
     * unloaded sub-level is loaded before it is renamed.
     */
    public static void executeRename(ServerPlayer player, RenameSubLevelPayload payload) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, payload.levelId());
        ServerLevel level = server.getLevel(dimension);
        if (level == null) {
            return;
        }
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return;
        }
        UnloadedSubLevelLoader.INSTANCE.resolve(level, container, payload.subLevelId(),
                subLevel -> rename(player, level, subLevel, payload.newName()),
                reason -> player.sendSystemMessage(Component.literal("Couldn't load that sub-level: " + reason)));
    }

    private static void rename(ServerPlayer player, ServerLevel level, SubLevel subLevel, String requestedName) {
        String trimmed = requestedName.trim();
        String newName = trimmed.isEmpty() ? null : (trimmed.length() > MAX_NAME_LENGTH ? trimmed.substring(0, MAX_NAME_LENGTH) : trimmed);
        subLevel.setName(newName);
        // Keep the saved-data record's name in sync, and refresh the last-seen position
        // while we're here.
        SubLevelLocationData.getOrCreate(level).recordSeen(
                subLevel.getUniqueId(), SubLevelLocationData.posOf(subLevel), newName);
        player.sendSystemMessage(Component.literal(newName != null ? "Renamed to \"" + newName + "\"." : "Name cleared."));
    }

    private static void runAction(ServerPlayer player, ServerLevel level, SubLevelContainer container, SubLevel subLevel, SubLevelActionPayload payload) {
        UUID id = subLevel.getUniqueId();
        SubLevelModerationFlags flags = SubLevelModerationFlags.getOrCreate(level);
        // A safeguarded sub-level can't be deleted/disassembled until unguarded.
        if (flags.isSafeguarded(id) && (payload.action() == SubLevelAction.DELETE || payload.action() == SubLevelAction.DISASSEMBLE)) {
            player.sendSystemMessage(Component.literal(
                    "Can't " + payload.action().name().toLowerCase()
                            + ": this sub-level is safeguarded. Remove the guard first."));
            return;
        }
        switch (payload.action()) {
            case DELETE -> deleteSubLevel(player, level, container, subLevel);
            case TOGGLE_FREEZE -> toggleFreeze(player, level, subLevel);
            case TOGGLE_BOOT -> toggleBoot(player, level, subLevel);
            case DISASSEMBLE -> SubLevelDisassembler.disassemble(player, level, container, subLevel, payload.force());
            case TELEPORT -> teleport(player, level, subLevel);
            case TELEPORT_TO_PLOT -> teleportToPlot(player, level, subLevel);
            case MOVE_SUBLEVEL_TO_PLAYER -> moveSubLevelToPlayer(player, level, container, subLevel);
            case SAVE_SCHEMATIC -> saveSchematic(player, level, subLevel, payload.force());
            case TOGGLE_IGNORE -> toggleIgnore(player, level, subLevel);
            case TOGGLE_SAFEGUARD -> toggleSafeguard(player, level, subLevel);
        }
    }

    /**
     * Whether a sub-level is allowed to be deleted right now, used by the bulk-delete path.
     * Mirrors {@link #deleteSubLevel} plus the safeguard check, with its messages dropped
     * (bulk just skips).
     */
    private static boolean canDelete(ServerPlayer player, ServerLevel level, SubLevelContainer container, SubLevel subLevel) {
        // Booted or safeguarded sub-levels can't be removed.
        SubLevelModerationFlags flags = SubLevelModerationFlags.getOrCreate(level);
        if (flags.isBooted(subLevel.getUniqueId()) || flags.isSafeguarded(subLevel.getUniqueId())) {
            return false;
        }
        Collection<SubLevel> attached = SubLevelAttachmentCheck.findAttached(container, subLevel);
        if (!attached.isEmpty()) {
            return false;
        }
        Collection<Entity> hazards = SubLevelEntityHazardCheck.findHazards(level, subLevel.getPlot().getBoundingBox());
        return hazards.isEmpty();
    }

    private static void deleteSubLevel(ServerPlayer player, ServerLevel level, SubLevelContainer container, SubLevel subLevel) {
        if (SubLevelModerationFlags.getOrCreate(level).isBooted(subLevel.getUniqueId())) {
            player.sendSystemMessage(Component.literal(
                    "Can't delete: this sub-level is booted (locked for moderation). Un-boot it first."));
            return;
        }
        // Other sub-levels physically attached (e.g. a propeller/turret off this base) would
        // be stranded and destroyed too. Hard-block, can't proceed.
        Collection<SubLevel> attached = SubLevelAttachmentCheck.findAttached(container, subLevel);
        if (!attached.isEmpty()) {
            player.sendSystemMessage(Component.literal(
                    "Can't delete: " + attached.size() + " other sub-level(s) are physically attached to this one "
                    + "(e.g. a propeller or turret) - deleting would orphan and destroy them too. Detach them first."));
            return;
        }
        // Active Create contraptions inside the plot would be destroyed by removal.
        Collection<Entity> hazards = SubLevelEntityHazardCheck.findHazards(level, subLevel.getPlot().getBoundingBox());
        if (!hazards.isEmpty()) {
            player.sendSystemMessage(Component.literal(
                    "Can't delete: " + hazards.size() + " active Create contraption(s) (e.g. a spinning "
                    + "propeller bearing or windmill) are inside this sub-level - deleting would destroy them. "
                    + "Stop/retract them first."));
            return;
        }
        container.removeSubLevel(subLevel, SubLevelRemovalReason.REMOVED);
    }

    private static void toggleFreeze(ServerPlayer player, ServerLevel level, SubLevel subLevel) {
        if (SubLevelModerationFlags.getOrCreate(level).isBooted(subLevel.getUniqueId())) {
            player.sendSystemMessage(Component.literal("This sub-level is booted - un-boot it to change its freeze state."));
            return;
        }
        boolean nowFrozen = SubLevelLockData.getOrCreate(level).toggle(subLevel.getUniqueId());
        player.sendSystemMessage(Component.literal(nowFrozen ? "Sub-level frozen." : "Sub-level unfrozen."));
    }

    private static void toggleBoot(ServerPlayer player, ServerLevel level, SubLevel subLevel) {
        boolean nowBooted = SubLevelModerationFlags.getOrCreate(level).toggleBoot(subLevel);
        player.sendSystemMessage(Component.literal(
                nowBooted ? "Sub-level booted: locked and frozen for moderation." : "Sub-level un-booted."));
    }

    private static void toggleIgnore(ServerPlayer player, ServerLevel level, SubLevel subLevel) {
        boolean nowIgnored = SubLevelModerationFlags.getOrCreate(level).toggleIgnore(subLevel.getUniqueId());
        player.sendSystemMessage(Component.literal(
                nowIgnored ? "Sub-level marked as reviewed - won't be flagged for moderation." : "Sub-level moderation flag cleared."));
    }

    private static void toggleSafeguard(ServerPlayer player, ServerLevel level, SubLevel subLevel) {
        boolean nowGuarded = SubLevelModerationFlags.getOrCreate(level).toggleSafeguard(subLevel.getUniqueId());
        player.sendSystemMessage(Component.literal(
                nowGuarded ? "Sub-level safeguarded - protected from bulk actions and accidental deletion."
                        : "Safeguard removed."));
    }

    /**
     * Teleport the player to just outside the sub-level's exterior, facing it, instead of
     * dropping inside the hull. The direction from the sub-level's center toward the player
     * is intersected with a box of the plot bounds' half-extents around the center; the
     * player lands 2 blocks past it along that ray.
     * Not moderation-gated; it doesn't change the vessel's contents.
     */
    private static void teleport(ServerPlayer player, ServerLevel level, SubLevel subLevel) {
        Vector3dc center = subLevel.logicalPose().position();
        BoundingBox3ic bounds = subLevel.getPlot().getBoundingBox();
        double hx = (bounds.maxX() - bounds.minX() + 1) * 0.5;
        double hy = (bounds.maxY() - bounds.minY() + 1) * 0.5;
        double hz = (bounds.maxZ() - bounds.minZ() + 1) * 0.5;

        // Direction from the vessel center out toward the player along the approach ray.
        double dx = player.getX() - center.x();
        double dy = player.getY() - center.y();
        double dz = player.getZ() - center.z();
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);

        double destX, destY, destZ;
        if (len < 0.01) {
            // Degenerate (standing at the center): place 2 blocks past the box along +z.
            destX = center.x();
            destY = center.y();
            destZ = center.z() + hz + 2.0;
        } else {
            double nx = dx / len, ny = dy / len, nz = dz / len;
            // Distance from the center along (nx,ny,nz) to the plot-bound box, then +2.
            double tx = Math.abs(nx) > 1e-9 ? hx / Math.abs(nx) : Double.MAX_VALUE;
            double ty = Math.abs(ny) > 1e-9 ? hy / Math.abs(ny) : Double.MAX_VALUE;
            double tz = Math.abs(nz) > 1e-9 ? hz / Math.abs(nz) : Double.MAX_VALUE;
            double t = Math.min(tx, Math.min(ty, tz));
            destX = center.x() + nx * (t + 2.0);
            destY = center.y() + ny * (t + 2.0);
            destZ = center.z() + nz * (t + 2.0);
        }

        // Face the center.
        double faceDX = center.x() - destX;
        double faceDY = center.y() - destY;
        double faceDZ = center.z() - destZ;
        double horizLen = Math.sqrt(faceDX * faceDX + faceDZ * faceDZ);
        float yaw = (float) Math.toDegrees(Math.atan2(-faceDX, faceDZ));
        float pitch = (float) -Math.toDegrees(Math.atan2(faceDY, horizLen));

        player.teleportTo(level, destX, destY, destZ, Set.of(), yaw, pitch);
    }

    /**
     * Teleport the player to the center of the sub-level's plot, keeping their facing.
     */
    private static void teleportToPlot(ServerPlayer player, ServerLevel level, SubLevel subLevel) {
        BlockPos center = subLevel.getPlot().getCenterBlock();

        player.teleportTo(level,
                center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5,
                Set.of(), player.getYRot(), player.getXRot());
        player.sendSystemMessage(Component.literal(
                "Teleported to plot at " + center.toShortString() + ". Use /sablecleanup again to return to the management GUI."));
    }

    /**
     * Move a sub-level to the admin's current position by teleporting its rigid body,
     * keeping its orientation. Booted and frozen sub-levels are left alone.
     */
    private static void moveSubLevelToPlayer(ServerPlayer player, ServerLevel level, SubLevelContainer container, SubLevel subLevel) {
        UUID id = subLevel.getUniqueId();
        if (SubLevelModerationFlags.getOrCreate(level).isBooted(id)) {
            player.sendSystemMessage(Component.literal("Can't move: this sub-level is booted. Un-boot it first."));
            return;
        }
        if (SubLevelLockData.getOrCreate(level).isLocked(id)) {
            player.sendSystemMessage(Component.literal("Can't move: this sub-level is frozen. Unfreeze it first."));
            return;
        }

        ServerSubLevelContainer serverContainer = (ServerSubLevelContainer) container;
        ServerSubLevel serverSubLevel = (ServerSubLevel) subLevel;
        Vector3d newPos = new Vector3d(player.getX(), player.getY(), player.getZ());
        // Copy the orientation into a fresh quaternion so we never hand the physics solver a
        // live view into the sub-level's own storage.
        Quaterniond orientation = new Quaterniond(subLevel.logicalPose().orientation());
        PhysicsPipeline pipeline = serverContainer.physicsSystem().getPipeline();
        pipeline.teleport(serverSubLevel, newPos, orientation);
        // Clear any residual motion so the moved craft doesn't keep drifting.
        pipeline.resetVelocity(serverSubLevel);

        SubLevelLocationData.getOrCreate(level).recordSeen(id, BlockPos.containing(newPos.x, newPos.y, newPos.z), subLevel.getName());
        player.sendSystemMessage(Component.literal("Sub-level moved to your location."));
    }

    /**
     * Save the sub-level's blocks as a Create schematic. Unless forced, detected active
     * Create contraptions in the plot send the client a warning instead of saving.
     * Requires Create to be installed.
     */
    private static void saveSchematic(ServerPlayer player, ServerLevel level, SubLevel subLevel, boolean force) {
        BoundingBox3ic bounds = subLevel.getPlot().getBoundingBox();
        if (!force) {
            Collection<Entity> contraptions = SubLevelEntityHazardCheck.findHazards(level, bounds);
            if (!contraptions.isEmpty()) {
                PacketDistributor.sendToPlayer(player,
                        new SchematicBearingWarningPayload(subLevel.getUniqueId(), contraptions.size()));
                return;
            }
        }

        BlockPos corner1 = new BlockPos(bounds.minX(), bounds.minY(), bounds.minZ());
        BlockPos corner2 = new BlockPos(bounds.maxX(), bounds.maxY(), bounds.maxZ());
        String name = subLevel.getName() != null ? subLevel.getName()
                : subLevel.getUniqueId().toString().substring(0, 8);
        CreateSchematicExporter.Result result = CreateSchematicExporter.tryExport(level, corner1, corner2, name);
        if (result == null) {
            player.sendSystemMessage(Component.literal("Save as schematic needs Create installed - it isn't on this server."));
            return;
        }
        player.sendSystemMessage(Component.literal("Saved schematic to " + result.file()));
    }
}
