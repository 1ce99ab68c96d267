/*
 * Builds the list of sub-level entries shown to a player for one level and sends it to that
 * player. build reads six per-level saved-data stores and walks the container's loaded sub-levels
 * first, refreshing each one's cached position, name and size stats before making its entry. It
 * then walks every id the location cache knows and adds entries for the ones not loaded, built
 * from cached values only. The loaded pass has to come first, because the ids it collects are what
 * stop the second pass from listing a sub-level twice. buildAndSend resolves the dimension, runs
 * build and sends the result as one payload.
 */
package com.alsalor.sablecleanup.actions;

import com.alsalor.sablecleanup.lifetime.SubLevelCreatorData;
import com.alsalor.sablecleanup.lifetime.SubLevelLifetimeData;
import com.alsalor.sablecleanup.lifetime.SubLevelLocationData;
import com.alsalor.sablecleanup.lifetime.SubLevelMovementData;
import com.alsalor.sablecleanup.network.OpenSableListPayload;
import com.alsalor.sablecleanup.network.SubLevelEntry;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SubLevelListBuilder {

    private SubLevelListBuilder() {}

    public static List<SubLevelEntry> build(ServerLevel level, SubLevelContainer container) {
        SubLevelLifetimeData lifetimes = SubLevelLifetimeData.getOrCreate(level);
        SubLevelLockData locks = SubLevelLockData.getOrCreate(level);
        SubLevelMovementData movement = SubLevelMovementData.getOrCreate(level);
        SubLevelModerationFlags moderation = SubLevelModerationFlags.getOrCreate(level);
        SubLevelLocationData locations = SubLevelLocationData.getOrCreate(level);
        SubLevelCreatorData creators = SubLevelCreatorData.getOrCreate(level);

        List<SubLevelEntry> entries = new ArrayList<>();
        // Every id added by the first loop goes in here; the second loop skips these ids so a
        // loaded sub-level that is also in the location cache is listed once.
        Set<UUID> loadedIds = new HashSet<>();

        for (SubLevel subLevel : container.getAllSubLevels()) {
            UUID id = subLevel.getUniqueId();
            loadedIds.add(id);

            BlockPos pos = SubLevelLocationData.posOf(subLevel);
            // Refreshing the cache here means that if this sub-level is later unloaded, the second
            // loop shows the last position and name seen.
            locations.recordSeen(id, pos, subLevel.getName());

            BoundingBox3ic bb = subLevel.getPlot().getBoundingBox();
            // Plot bounds are inclusive, so each extent is max - min + 1; for example minX 0 and
            // maxX 15 give a width of 16.
            int sx = bb.maxX() - bb.minX() + 1;
            int sy = bb.maxY() - bb.minY() + 1;
            int sz = bb.maxZ() - bb.minZ() + 1;
            // Only a ServerSubLevel has a mass tracker; any other SubLevel is reported with mass
            // 0.
            float mass = subLevel instanceof ServerSubLevel ssl ? (float) ssl.getMassTracker().getMass() : 0f;

            locations.recordStats(id, sx, sy, sz, mass);
            // Block count and block-type hash are not computed here; they are read back from the
            // cache right after recordStats and fall back to 0 when the cache has no entry.
            SubLevelLocationData.Location cachedLoc = locations.get(id).orElse(null);
            int blockCount = cachedLoc != null ? cachedLoc.blockCount() : 0;
            long blockTypeHash = cachedLoc != null ? cachedLoc.blockTypeHash() : 0L;

            // With no name, the label is the first 8 characters of the UUID string, its first hex
            // group. The true flag marks the entry as loaded, and the last-moved time is computed
            // from the current logical pose.
            entries.add(new SubLevelEntry(
                    id,
                    level.dimension().location(),
                    subLevel.getName() != null ? subLevel.getName() : id.toString().substring(0, 8),
                    lifetimes.getOrRecordCreatedAt(id),
                    locks.isLockRecorded(id),
                    new SubLevelEntry.ModerationInfo(
                            movement.getOrUpdateLastMovedAt(id, subLevel.logicalPose()),
                            moderation.isBooted(id),
                            moderation.isIgnored(id),
                            true,
                            pos,
                            new SubLevelEntry.SizeInfo(sx, sy, sz, mass, blockCount, blockTypeHash),
                            creators.getCreator(id),
                            moderation.isSafeguarded(id)
                    )
            ));
        }

        // Sub-levels that are known but not currently loaded are listed from their cached data.
        for (UUID id : locations.getAllKnownIds()) {
            if (loadedIds.contains(id)) continue;
            SubLevelLocationData.Location loc = locations.get(id).orElse(null);
            if (loc == null) continue;

            // A cached sizeX of 0 is taken to mean no size was recorded, so SizeInfo.UNKNOWN is
            // sent instead of a box of zeros.
            SubLevelEntry.SizeInfo cachedSize = loc.sizeX() != 0
                    ? new SubLevelEntry.SizeInfo(loc.sizeX(), loc.sizeY(), loc.sizeZ(), loc.mass(), loc.blockCount(), loc.blockTypeHash())
                    : SubLevelEntry.SizeInfo.UNKNOWN;

            // Unloaded entries use the stored last-moved time with no pose, the false loaded flag
            // and the cached position and label.
            entries.add(new SubLevelEntry(
                    id,
                    level.dimension().location(),
                    loc.label() != null ? loc.label() : id.toString().substring(0, 8),
                    lifetimes.getOrRecordCreatedAt(id),
                    locks.isLockRecorded(id),
                    new SubLevelEntry.ModerationInfo(
                            movement.getLastMovedAt(id),
                            moderation.isBooted(id),
                            moderation.isIgnored(id),
                            false,
                            loc.pos(),
                            cachedSize,
                            creators.getCreator(id),
                            moderation.isSafeguarded(id)
                    )
            ));
        }

        return entries;
    }

    /**
     * Returns silently when the player has no server or the id names no dimension; only a
     * dimension without a Sable container gets a chat message.
     */
    public static void buildAndSend(ServerPlayer player, ResourceLocation levelId) {
        MinecraftServer server = player.getServer();
        if (server == null) return;

        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, levelId));
        if (level == null) return;
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            player.sendSystemMessage(Component.literal("This dimension doesn't support Sable sub-levels."));
            return;
        }

        List<SubLevelEntry> entries = build(level, container);
        PacketDistributor.sendToPlayer(player, new OpenSableListPayload(levelId, entries));
    }
}
