/*
 * Saved data, kept per level, that maps a sub-level UUID to a creation time in epoch milliseconds.
 * It is stored as one compound under "created_at", where each key is the UUID string. The first
 * call to getOrRecordCreatedAt fixes the time, and later calls read it back. forget removes an
 * entry.
 */
package com.alsalor.sablecleanup.lifetime;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalLong;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public class SubLevelLifetimeData extends SavedData {

    public static final String ID = "sablecleanup_lifetimes";

    private final Map<UUID, Long> createdAtMillis = new HashMap<>();

    /**
     * Returns the level's cached instance, loading it or creating an empty one as needed.
     */
    public static SubLevelLifetimeData getOrCreate(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(SubLevelLifetimeData::new, SubLevelLifetimeData::load, DataFixTypes.LEVEL),
                ID
        );
    }

    // NBT deserialization
    private static SubLevelLifetimeData load(CompoundTag tag, HolderLookup.Provider registries) {
        SubLevelLifetimeData data = new SubLevelLifetimeData();
        // getCompound yields an empty compound when "created_at" is absent, so a missing tag loads
        // as no entries.
        CompoundTag entries = tag.getCompound("created_at");
        for (String key : entries.getAllKeys()) {
            // UUID.fromString throws IllegalArgumentException on a key that is not a UUID, which
            // fails the whole load.
            data.createdAtMillis.put(UUID.fromString(key), entries.getLong(key));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag entries = new CompoundTag();
        // Each write rebuilds the compound from the map, so forgotten ids disappear from the saved
        // data.
        createdAtMillis.forEach((uuid, millis) -> entries.putLong(uuid.toString(), millis));
        tag.put("created_at", entries);
        return tag;
    }

    // Returns the existing millis, or registers now() and returns it
    public long getOrRecordCreatedAt(UUID subLevelId) {
        // The stored time is the moment of the first query, not a time supplied by the caller. For
        // example, a first call at 1000 stores 1000, and a later call at 5000 still returns 1000.
        Long existing = createdAtMillis.get(subLevelId);
        if (existing != null) return existing;
        long now = System.currentTimeMillis();
        createdAtMillis.put(subLevelId, now);
        // Only a new entry marks the data dirty; plain reads never do.
        setDirty();
        return now;
    }

    // timestamp if known
    public OptionalLong getCreatedAt(UUID subLevelId) {
        Long value = createdAtMillis.get(subLevelId);
        // Empty means no time has been recorded yet; unlike getOrRecordCreatedAt, this call never
        // stores one.
        return value == null ? OptionalLong.empty() : OptionalLong.of(value);
    }

    // Removes a sub-level entry
    public void forget(UUID subLevelId) {
        // Removing an unknown id changes nothing and does not mark the data dirty.
        if (createdAtMillis.remove(subLevelId) != null) {
            setDirty();
        }
    }
}
