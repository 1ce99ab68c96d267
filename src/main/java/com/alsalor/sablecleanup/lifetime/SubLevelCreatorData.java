/*
 * Saved data, kept per level, that maps a sub-level UUID to a creator name. It is stored under ID
 * as a list of compounds, each holding "id" and "name". setCreator writes a name only once, and
 * forget removes the entry. Both methods mark the data dirty only when the map actually changed.
 */
package com.alsalor.sablecleanup.lifetime;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Holds the creator names that getOrCreate loads from, and saves to, the level's data storage.
 */
public class SubLevelCreatorData extends SavedData {

    public static final String ID = "sablecleanup_creators";

    /**
     * A static field, so a single value is shared by every level and every instance.
     */
    public static String pendingCreatorName = null;

    private final Map<UUID, String> creators = new HashMap<>();

    /**
     * Returns the cached instance for this level, or builds one through load from saved NBT, or
     * starts an empty one.
     */
    public static SubLevelCreatorData getOrCreate(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(SubLevelCreatorData::new, SubLevelCreatorData::load, DataFixTypes.LEVEL),
                ID
        );
    }

    private static SubLevelCreatorData load(CompoundTag tag, HolderLookup.Provider registries) {
        SubLevelCreatorData data = new SubLevelCreatorData();
        // getList returns an empty list when "creators" is missing or has a different type, so an
        // absent tag loads as no entries.
        for (Tag entryTag : tag.getList("creators", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) entryTag;
            // A duplicated id in the saved list keeps the last name read.
            data.creators.put(entry.getUUID("id"), entry.getString("name"));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        creators.forEach((id, name) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("id", id);
            entry.putString("name", name);
            list.add(entry);
        });
        tag.put("creators", list);
        return tag;
    }

    /** Assign creator to a sub-level — only sets once, never overwrites */
    public void setCreator(UUID subLevelId, String playerName) {
        // putIfAbsent leaves an existing name in place; setDirty runs only when a new entry was
        // added.
        if (creators.putIfAbsent(subLevelId, playerName) == null) {
            setDirty();
        }
    }

    /** Look up who created a sub-level */
    public String getCreator(UUID subLevelId) {
        // Returns null for an unknown sub-level.
        return creators.get(subLevelId);
    }

    // Removes a sub-level entry
    public void forget(UUID subLevelId) {
        // Removing an unknown id changes nothing and does not mark the data dirty.
        if (creators.remove(subLevelId) != null) {
            setDirty();
        }
    }
}
