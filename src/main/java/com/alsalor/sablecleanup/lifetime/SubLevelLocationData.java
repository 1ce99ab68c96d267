/*
 * Saved data, kept per level, that maps a sub-level UUID to its last seen position and label plus
 * optional statistics. recordSeen creates or refreshes an entry and keeps the statistics already
 * stored. recordStats and recordSizeDetails fill in statistics, but only for ids that are already
 * known. A zero stands for "unknown". save leaves such fields out, and load reads missing numbers
 * back as zero, so the sentinel survives a round trip.
 */
package com.alsalor.sablecleanup.lifetime;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

import org.joml.Vector3dc;

public class SubLevelLocationData extends SavedData {

    public static final String ID = "sablecleanup_locations";

    /**
     * Immutable snapshot. Every update builds a new Location and puts it in the map in place of
     * the old one.
     */
    public record Location(BlockPos pos, String label, int sizeX, int sizeY, int sizeZ, float mass, int blockCount,
                           long blockTypeHash) {
        public ChunkPos chunkPos() {
            // The chunk that contains pos.
            return new ChunkPos(pos);
        }
    }

    /**
     * Keyed by sub-level UUID, with one Location for each id.
     */
    private final Map<UUID, Location> locations = new HashMap<>();

    /**
     * Returns the level's cached instance, loading it or creating an empty one as needed.
     */
    public static SubLevelLocationData getOrCreate(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(SubLevelLocationData::new, SubLevelLocationData::load, DataFixTypes.LEVEL),
                ID
        );
    }

    private static SubLevelLocationData load(CompoundTag tag, HolderLookup.Provider registries) {
        SubLevelLocationData data = new SubLevelLocationData();
        // An absent or mistyped "locations" tag yields an empty list.
        for (Tag entryTag : tag.getList("locations", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) entryTag;
            UUID id = entry.getUUID("id");
            BlockPos pos = new BlockPos(entry.getInt("pos_x"), entry.getInt("pos_y"), entry.getInt("pos_z"));
            // A missing label loads as null, which matches save leaving out a null label.
            String label = entry.contains("label") ? entry.getString("label") : null;
            // getInt, getFloat and getLong return 0 for absent keys, so statistics that were left
            // out load as the zero sentinel.
            int sizeX   = entry.getInt("sz_x");
            int sizeY   = entry.getInt("sz_y");
            int sizeZ   = entry.getInt("sz_z");
            float mass  = entry.getFloat("mass");
            int blockCount  = entry.getInt("blk_ct");
            long blockTypeHash = entry.getLong("blk_hash");
            data.locations.put(id, new Location(pos, label, sizeX, sizeY, sizeZ, mass, blockCount, blockTypeHash));
        }
        return data;
    }

    // Omit fields whose value is the "unknown" sentinel (size=0 / count=0)
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        locations.forEach((id, loc) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("id", id);
            entry.putInt("pos_x", loc.pos().getX());
            entry.putInt("pos_y", loc.pos().getY());
            entry.putInt("pos_z", loc.pos().getZ());
            if (loc.label() != null) {
                entry.putString("label", loc.label());
            }
            // Only sizeX decides whether the size and mass group is written. For example, sizes
            // (0, 5, 7) with a mass of 3.0 save none of the four values and load back as (0, 0, 0)
            // with 0.0.
            if (loc.sizeX() != 0) {
                entry.putInt("sz_x", loc.sizeX());
                entry.putInt("sz_y", loc.sizeY());
                entry.putInt("sz_z", loc.sizeZ());
                entry.putFloat("mass", loc.mass());
            }
            // blockCount decides the same for the type hash: a count of 0 drops the hash, even
            // when the hash is non-zero.
            if (loc.blockCount() != 0) {
                entry.putInt("blk_ct", loc.blockCount());
                entry.putLong("blk_hash", loc.blockTypeHash());
            }
            entries.add(entry);
        });
        tag.put("locations", entries);
        return tag;
    }

    /**
     * Replaces pos and label on every call, including a null label. Size, mass, count and hash are
     * carried over, or start at 0 for a new id.
     */
    public void recordSeen(UUID id, BlockPos pos, String label) {
        Location existing = locations.get(id);
        int sx = existing != null ? existing.sizeX() : 0;
        int sy = existing != null ? existing.sizeY() : 0;
        int sz = existing != null ? existing.sizeZ() : 0;
        float m = existing != null ? existing.mass() : 0f;
        int   bc  = existing != null ? existing.blockCount() : 0;
        long  bth = existing != null ? existing.blockTypeHash() : 0L;
        locations.put(id, new Location(pos, label, sx, sy, sz, m, bc, bth));
        // Marks the data dirty even when nothing changed.
        setDirty();
    }

    /**
     * Ignored for ids not yet seen. recordSeen must run first.
     */
    public void recordStats(UUID id, int sizeX, int sizeY, int sizeZ, float mass) {
        Location existing = locations.get(id);
        // An unknown id is dropped silently, and nothing is marked dirty.
        if (existing == null) return;
        locations.put(id, new Location(existing.pos(), existing.label(), sizeX, sizeY, sizeZ, mass,
                existing.blockCount(), existing.blockTypeHash()));
        setDirty();
    }

    /**
     * Like recordStats, updates only ids that recordSeen has already added, and leaves every other
     * field as it was.
     */
    public void recordSizeDetails(UUID id, int blockCount, long blockTypeHash) {
        Location existing = locations.get(id);
        if (existing == null) return;
        locations.put(id, new Location(existing.pos(), existing.label(),
                existing.sizeX(), existing.sizeY(), existing.sizeZ(), existing.mass(),
                blockCount, blockTypeHash));
        setDirty();
    }

    public Optional<Location> get(UUID id) {
        // Empty for an unknown id.
        return Optional.ofNullable(locations.get(id));
    }

    public void forget(UUID id) {
        // Removing an unknown id changes nothing and does not mark the data dirty.
        if (locations.remove(id) != null) {
            setDirty();
        }
    }

    public Set<UUID> getAllKnownIds() {
        // Set.copyOf returns an immutable snapshot, so callers may call forget while they iterate
        // over it.
        return Set.copyOf(locations.keySet());
    }

    /**
     * BlockPos.containing floors each coordinate. For example, (-0.5, 64.9, 3.2) becomes (-1, 64,
     * 3).
     */
    public static BlockPos posOf(SubLevel subLevel) {
        Vector3dc pos = subLevel.logicalPose().position();
        return BlockPos.containing(pos.x(), pos.y(), pos.z());
    }
}
