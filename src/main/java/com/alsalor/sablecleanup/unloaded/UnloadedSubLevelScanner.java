/*
 * Lists sub-levels that exist only on disk by walking the container's storage folder. For each
 * region file it parses the region coordinates from the file name, tries every chunk in that
 * region for a holding chunk, and loads each saved sub-level that chunk points to. The result
 * records the sub-level's id, block position and optional display name. scan returns null when a
 * runtime exception escapes the walk. It returns an empty list when the storage folder does not
 * exist.
 */
package com.alsalor.sablecleanup.unloaded;

import com.alsalor.sablecleanup.SableCleanupTools;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.sublevel.storage.holding.SavedSubLevelPointer;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunk;
import dev.ryanhcode.sable.sublevel.storage.region.SubLevelRegionFile;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelStorage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public final class UnloadedSubLevelScanner {

    /**
     * For example, "r.-1.2.slvlr" yields region x -1 and region z 2; any other file name is
     * skipped.
     */
    private static final Pattern REGION_FILE = Pattern.compile("^r\\.(-?\\d+)\\.(-?\\d+)\\.slvlr$");

    private UnloadedSubLevelScanner() {
    }

    /**
     * label is null when the saved tag has no display_name entry.
     */
    public record Found(UUID id, BlockPos pos, String label) {
    }

    public static List<Found> scan(final ServerSubLevelContainer container) {
        try {
            return doScan(container);
        } catch (final RuntimeException e) {
            SableCleanupTools.LOGGER.warn(
                "Unloaded sub-level scan failed - Sable's internal storage layout may have changed", e);
            // Null lets callers tell a failed scan apart from a scan that found nothing. A
            // NumberFormatException from an oversized coordinate in a file name also ends up here.
            return null;
        }
    }

    private static List<Found> doScan(final ServerSubLevelContainer container) {
        final SubLevelStorage storage = container.getHoldingChunkMap().getStorage();
        final Path folder = storage.getFolder();
        if (!Files.isDirectory(folder)) {
            SableCleanupTools.LOGGER.info(
                "Unloaded sub-level scan: no sub-level storage folder at {} (nothing has ever unloaded here)",
                folder);
            return List.of();
        }

        final List<Found> found = new ArrayList<>();
        int regionFileCount = 0;

        try (Stream<Path> files = Files.list(folder)) {
            // The listing is collected before any region is scanned.
            for (final Path file : files.toList()) {
                final Matcher matcher = REGION_FILE.matcher(file.getFileName().toString());
                if (!matcher.matches()) {
                    continue;
                }
                regionFileCount++;
                final int regionX = Integer.parseInt(matcher.group(1));
                final int regionZ = Integer.parseInt(matcher.group(2));
                scanRegion(storage, regionX, regionZ, found);
            }
        } catch (final IOException e) {
            // If the folder cannot be opened, this is logged and the scan continues with whatever
            // results were gathered before the failure.
            SableCleanupTools.LOGGER.warn("Failed to list sub-level storage folder {} for unloaded sub-level scan",
                folder, e);
        }

        SableCleanupTools.LOGGER.info(
            "Unloaded sub-level scan: {} region file(s) in {}, found {} sub-level(s)",
            regionFileCount, folder, found.size());
        return found;
    }

    private static void scanRegion(final SubLevelStorage storage, final int regionX, final int regionZ,
                                   final List<Found> found) {
        final int size = SubLevelRegionFile.SIDE_LENGTH;
        for (int localX = 0; localX < size; localX++) {
            for (int localZ = 0; localZ < size; localZ++) {
                // Converts a region-local index to absolute chunk coordinates. With side length S,
                // region x -1 covers chunk x from -S up to -1.
                final ChunkPos chunkPos = new ChunkPos(regionX * size + localX, regionZ * size + localZ);
                final SubLevelHoldingChunk holdingChunk = storage.attemptLoadHoldingChunk(chunkPos);
                // Null means no holding data exists at this chunk, which is common because most
                // chunks in a region hold no sub-levels.
                if (holdingChunk == null) {
                    continue;
                }
                for (final SavedSubLevelPointer pointer : holdingChunk.getSubLevelPointers()) {
                    final SubLevelData data = storage.attemptLoadSubLevel(chunkPos, pointer);
                    // A pointer whose data fails to load is skipped, so one bad entry does not
                    // stop the rest of the region.
                    if (data == null) {
                        continue;
                    }
                    final String label = data.fullTag().contains("display_name")
                        ? data.fullTag().getString("display_name")
                        : null;
                    // containing floors each coordinate, so a position x of -0.5 becomes block x
                    // -1.
                    final BlockPos pos = BlockPos.containing(
                        data.pose().position().x(), data.pose().position().y(), data.pose().position().z());
                    found.add(new Found(data.uuid(), pos, label));
                }
            }
        }
    }
}
